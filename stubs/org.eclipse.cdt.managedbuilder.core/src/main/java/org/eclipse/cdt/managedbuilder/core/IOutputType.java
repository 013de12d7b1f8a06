/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: what a tool writes, here
 * the prefix of its file name.
 */
package org.eclipse.cdt.managedbuilder.core;

public class IOutputType {

	private String outputPrefix;

	public IOutputType(String outputPrefix) {
		this.outputPrefix = outputPrefix;
	}

	public String getOutputPrefix() {
		return outputPrefix;
	}

	public void setOutputPrefix(String prefix) {
		outputPrefix = prefix;
	}
}
