/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: the tool chain of a
 * build configuration, GCC on Linux.
 */
package org.eclipse.cdt.managedbuilder.core;

public class IToolChain {

	public String getName() {
		return "Linux GCC";
	}
}
