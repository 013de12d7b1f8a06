/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: a boolean option of a
 * tool, given to it as its command-line flag when set.
 */
package org.eclipse.cdt.managedbuilder.core;

public class IOption {

	private final String id;

	private final String flag;

	private boolean value;

	public IOption(String id, String flag) {
		this.id = id;
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	/** The command-line flag if the option is set, else nothing. */
	public String getCommandFlag() {
		return value ? " " + flag : "";
	}
}
