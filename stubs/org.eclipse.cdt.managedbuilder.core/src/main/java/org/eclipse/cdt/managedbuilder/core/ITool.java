/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: a tool of a build
 * configuration (the compiler, the linker) with its command, options and output.
 */
package org.eclipse.cdt.managedbuilder.core;

public class ITool {

	private final String name;

	private String toolCommand;

	private final IOption[] options;

	private final IOutputType[] outputTypes;

	public ITool(String name, String toolCommand, IOption[] options, IOutputType[] outputTypes) {
		this.name = name;
		this.toolCommand = toolCommand;
		this.options = options;
		this.outputTypes = outputTypes;
	}

	public String getName() {
		return name;
	}

	public void setToolCommand(String command) {
		toolCommand = command;
	}

	public IOption[] getOptions() {
		return options;
	}

	public IOutputType[] getOutputTypes() {
		return outputTypes;
	}

	/** The command with the flags of the options that are set. */
	public String getCommandLine() {
		StringBuilder line = new StringBuilder(toolCommand);
		for (IOption option : options) {
			line.append(option.getCommandFlag());
		}
		return line.toString();
	}
}
