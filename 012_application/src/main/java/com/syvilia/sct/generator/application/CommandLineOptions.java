package com.syvilia.sct.generator.application;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The command line of SCC: {@link #parse(String[])} reads it; help, validity and the values are
 * asked for afterwards.
 */
public class CommandLineOptions {

	private static final String CMD_LINE_SYNTAX = "scc";
	private static final String OPT_HELP = "h";
	private static final String OPT_HELP_LONG = "help";
	private static final String OPT_BASE_DIR = "d";
	private static final String OPT_BASE_DIR_LONG = "baseDir";
	private static final String OPT_MODEL = "m";
	private static final String OPT_MODEL_LONG = "model";
	private static final String OPT_VARIABLE = "v";
	private static final String OPT_VARIABLE_LONG = "variable";

	private static final String HELP_HEADER = "Generates code from the generator models (.sgen) under the base directory. The "
			+ "statecharts (.sct, .ysc) and the files of the setup extensions there are loaded with them, and "
			+ "the Eclipse projects there (directories with a .project file) are imported into the workspace."
			+ "\n\n";
	private static final String HELP_FOOTER = "\nExample: scc -d myWorkspace -m myProject/model.sgen -v version=2\n"
			+ "The exit code is 0 on success and not 0 when the arguments are invalid or a generator model fails.";
	private static final int HELP_WIDTH = 100;

	private final Options options = createOptions();
	private String[] arguments = new String[0];
	private CommandLine commandLine;
	private String baseDir;
	private String[] modelPaths = new String[0];
	private final Map<String, String> variables = new LinkedHashMap<>();
	private String error;

	private Options createOptions() {
		Options result = new Options();
		result.addOption(Option.builder(OPT_HELP).longOpt(OPT_HELP_LONG).desc("Prints this help.").build());
		result.addOption(Option.builder(OPT_BASE_DIR).longOpt(OPT_BASE_DIR_LONG).hasArg().argName("path")
				.desc("The directory that holds the models: an Eclipse workspace, a project or any directory, "
						+ "absolute or relative to the current directory. Default: the current directory.")
				.build());
		result.addOption(Option.builder(OPT_MODEL).longOpt(OPT_MODEL_LONG).hasArg().argName("paths")
				.desc("Loads only these model files and directories (searched downwards) instead of the whole "
						+ "base directory: comma-separated or the option repeated, absolute or relative to the "
						+ "base directory. The statecharts a generator model refers to must be among them.")
				.build());
		result.addOption(Option.builder(OPT_VARIABLE).longOpt(OPT_VARIABLE_LONG).hasArg().argName("name=value")
				.desc("Overrides the value of the generator model property 'name' (of type boolean, string, "
						+ "integer or real) with 'value' for this run. Repeat the option for more properties.")
				.build());
		return result;
	}

	/**
	 * Reads the arguments. It does not throw: an invalid command line is reported by
	 * {@link #isValid()}.
	 *
	 * @param args
	 *            the arguments SCC was started with; null counts as none
	 */
	public void parse(String[] args) {
		// The copy keeps containsHelp from seeing later changes to the caller's array.
		arguments = args == null ? new String[0] : args.clone();
		// Every field is reset, so a second parse on the same object keeps nothing of the first.
		commandLine = null;
		baseDir = null;
		modelPaths = new String[0];
		variables.clear();
		error = null;
		try {
			// Without partial matching, a long option must be given in full: "--base" is unknown,
			// not --baseDir.
			commandLine = new DefaultParser(false).parse(options, arguments);
		} catch (ParseException e) {
			error = e.getMessage();
			// commandLine stays null here, so containsHelp falls back to scanning the raw
			// arguments.
			return;
		}
		// Leftovers are arguments that belong to no option, e.g. a model path given without -m.
		if (!commandLine.getArgList().isEmpty()) {
			error = "Unexpected argument(s): " + String.join(" ", commandLine.getArgList());
			return;
		}
		baseDir = commandLine.getOptionValue(OPT_BASE_DIR);
		modelPaths = splitModelPaths(commandLine.getOptionValues(OPT_MODEL));
		String[] variableValues = commandLine.getOptionValues(OPT_VARIABLE);
		if (variableValues != null) {
			for (String variable : variableValues) {
				int equals = variable.indexOf('=');
				// -1 means no '=' and 0 an empty name: "a" and "=1" are rejected. The split is at
				// the first '=', so "expr=x=1" sets expr to "x=1"; the name is trimmed, the value
				// kept as given and may be empty, and a later value of the same name replaces an
				// earlier one.
				if (equals <= 0) {
					error = "Variable '" + variable + "' is not of the form name=value";
					return;
				}
				variables.put(variable.substring(0, equals).trim(), variable.substring(equals + 1));
			}
		}
		// The paths are checked only after the syntax is valid, and only the first missing one is
		// reported.
		error = checkPaths();
	}

	private String[] splitModelPaths(String[] values) {
		List<String> paths = new ArrayList<>();
		if (values != null) {
			for (String value : values) {
				for (String path : value.split(",")) {
					// Empty pieces, from "a,,b" or a trailing comma, are dropped; trimming lets
					// "a, b" name "a" and "b".
					if (!path.trim().isEmpty()) {
						paths.add(path.trim());
					}
				}
			}
		}
		return paths.toArray(new String[0]);
	}

	/**
	 * @return the error of the first path that is missing, or null if all are there
	 */
	private String checkPaths() {
		// A null base directory is the current directory of the process.
		String absoluteBaseDir = PathUtils.getAbsolutePath(System.getProperty("user.dir"), baseDir);
		File baseDirFile = new File(absoluteBaseDir);
		if (!baseDirFile.exists()) {
			return "Base directory does not exist: " + absoluteBaseDir;
		}
		if (!baseDirFile.isDirectory()) {
			return "Base directory is not a directory: " + absoluteBaseDir;
		}
		for (String modelPath : modelPaths) {
			// Model paths are resolved against the base directory, not the current directory.
			String absoluteModelPath = PathUtils.getAbsolutePath(absoluteBaseDir, modelPath);
			if (!new File(absoluteModelPath).exists()) {
				return "Model path does not exist: " + absoluteModelPath;
			}
		}
		return null;
	}

	/**
	 * @return whether help is asked for, by -h or --help anywhere in the arguments, even if they
	 *         are invalid otherwise
	 */
	public boolean containsHelp() {
		if (commandLine != null) {
			return commandLine.hasOption(OPT_HELP);
		}
		// Only the exact words "-h" and "--help" count, so the value "h=1" of -v does not, and -h
		// is found even after the argument that failed.
		return Arrays.stream(arguments).anyMatch(arg -> arg.equals("-" + OPT_HELP) || arg.equals("--" + OPT_HELP_LONG));
	}

	/**
	 * Prints the usage, the options and an example on stdout.
	 */
	public void printHelp() {
		HelpFormatter formatter = new HelpFormatter();
		// A null comparator keeps the options in the order they were added (-h, -d, -m, -v)
		// instead of sorting them by name.
		formatter.setOptionComparator(null);
		// System.out is wrapped, never closed; without the flush below the buffered help may not
		// appear.
		PrintWriter writer = new PrintWriter(System.out);
		formatter.printHelp(writer, HELP_WIDTH, CMD_LINE_SYNTAX, HELP_HEADER, options, formatter.getLeftPadding(),
				formatter.getDescPadding(), HELP_FOOTER, true);
		writer.flush();
	}

	/**
	 * An invalid command line is reported on stderr: an unknown option, an option without its
	 * argument, an argument that is no option, a variable not of the form name=value, or a base
	 * directory or model path that does not exist.
	 *
	 * @return whether the arguments are valid
	 */
	public boolean isValid() {
		if (error != null) {
			System.err.println("Error: " + error);
			System.err.println("Run " + CMD_LINE_SYNTAX + " -" + OPT_HELP + " for the options.");
			return false;
		}
		return true;
	}

	/**
	 * @return the base directory as given, or null if none is given (the current directory)
	 */
	public String getBaseDir() {
		return baseDir;
	}

	/**
	 * @return the model paths as given, relative to the base directory or absolute; empty if none
	 *         are given (the whole base directory)
	 */
	public String[] getModelPaths() {
		// A copy, so the caller cannot change the stored paths.
		return modelPaths.clone();
	}

	/**
	 * @return a new map of the property values given by -v, by property name in the order given;
	 *         the last value of a name given twice. The caller may change it.
	 */
	public Map<String, String> getVariables() {
		return new LinkedHashMap<>(variables);
	}

}
