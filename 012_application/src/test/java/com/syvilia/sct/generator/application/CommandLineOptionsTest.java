package com.syvilia.sct.generator.application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineOptionsTest {

	@TempDir
	Path baseDir;

	private static CommandLineOptions parse(String... args) {
		CommandLineOptions options = new CommandLineOptions();
		options.parse(args);
		return options;
	}

	/**
	 * @return what isValid reported on stderr; empty if the options are valid
	 */
	private static String validityError(CommandLineOptions options) {
		// The original stderr is restored in finally, so a failing assertion does not leave later
		// tests writing into the buffer.
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			boolean valid = options.isValid();
			String reported = buffer.toString(StandardCharsets.UTF_8);
			// isValid and its output must agree: nothing is printed for a valid command line.
			assertEquals(valid, reported.isEmpty(), "an invalid command line, and only that, is reported: " + reported);
			return reported;
		} finally {
			System.setErr(err);
		}
	}

	private static void assertInvalid(CommandLineOptions options, String message) {
		String reported = validityError(options);
		assertFalse(reported.isEmpty(), "expected to be invalid");
		assertTrue(reported.contains("Error: " + message), reported);
		// Every error also tells the user to run scc -h.
		assertTrue(reported.contains("scc -h"), reported);
		// An invalid command line without -h or --help must not count as asking for help.
		assertFalse(options.containsHelp());
	}

	@Test
	void noArgumentsAreValidAndMeanTheCurrentDirectoryAndAllModels() {
		CommandLineOptions options = parse();
		assertEquals("", validityError(options));
		assertFalse(options.containsHelp());
		assertNull(options.getBaseDir());
		assertArrayEquals(new String[0], options.getModelPaths());
		assertTrue(options.getVariables().isEmpty());
	}

	@Test
	void nullArgumentsCountAsNone() {
		CommandLineOptions options = parse((String[]) null);
		assertEquals("", validityError(options));
		assertNull(options.getBaseDir());
	}

	@Test
	void aValidSetGivesItsValues() throws IOException {
		Files.createDirectories(baseDir.resolve("project/model"));
		Files.createFile(baseDir.resolve("project/model/light.sgen"));
		Files.createFile(baseDir.resolve("project/light.sct"));
		// The space after the comma is trimmed away, as the expected model paths show.
		CommandLineOptions options = parse("-d", baseDir.toString(), "-m", "project/model/light.sgen, project/light.sct",
				"-v", "outlet=src-gen");
		assertEquals("", validityError(options));
		assertEquals(baseDir.toString(), options.getBaseDir());
		assertArrayEquals(new String[] { "project/model/light.sgen", "project/light.sct" }, options.getModelPaths());
		assertEquals(Map.of("outlet", "src-gen"), options.getVariables());
	}

	@Test
	void longOptionsAndRepeatedModelOptions() throws IOException {
		Files.createDirectories(baseDir.resolve("a"));
		Files.createDirectories(baseDir.resolve("b"));
		CommandLineOptions options = parse("--baseDir", baseDir.toString(), "--model", "a", "--model", "b",
				"--variable", "x=1");
		assertEquals("", validityError(options));
		assertEquals(baseDir.toString(), options.getBaseDir());
		assertArrayEquals(new String[] { "a", "b" }, options.getModelPaths());
		assertEquals(Map.of("x", "1"), options.getVariables());
	}

	@Test
	void everyVariableOverridesItsPropertyInTheOrderGiven() {
		CommandLineOptions options = parse("-v", "a=b", "-v", "c=d");
		assertEquals("", validityError(options));
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("a", "b");
		expected.put("c", "d");
		assertEquals(expected, options.getVariables());
		assertEquals("[a, c]", options.getVariables().keySet().toString());
	}

	@Test
	void aVariableValueMayHoldEqualsSignsOrBeEmptyAndTheLastValueOfANameWins() {
		// "expr=x=1" is split at the first '=', "empty=" gives an empty value, and n keeps 2, the
		// last value given.
		CommandLineOptions options = parse("-v", "expr=x=1", "-v", "empty=", "-v", "n=1", "-v", "n=2");
		assertEquals("", validityError(options));
		assertEquals(Map.of("expr", "x=1", "empty", "", "n", "2"), options.getVariables());
	}

	@Test
	void eachCallGivesItsOwnMapOfVariables() {
		// The application removes the variables it applied to one generator model; the next model
		// still gets them all.
		CommandLineOptions options = parse("-v", "a=b");
		options.getVariables().remove("a");
		assertEquals(Map.of("a", "b"), options.getVariables());
	}

	@Test
	void anUnknownOptionIsInvalid() {
		assertInvalid(parse("-x"), "Unrecognized option: -x");
		assertInvalid(parse("--bogus"), "Unrecognized option: --bogus");
	}

	@Test
	void anOptionWithoutItsArgumentIsInvalid() {
		assertInvalid(parse("-d"), "Missing argument for option: d");
		assertInvalid(parse("-m"), "Missing argument for option: m");
		assertInvalid(parse("-v"), "Missing argument for option: v");
		// "-v" is read as the next option, so -d has no argument even though more arguments
		// follow.
		assertInvalid(parse("-d", "-v", "a=b"), "Missing argument for option: d");
	}

	@Test
	void anArgumentThatIsNoOptionIsInvalid() {
		assertInvalid(parse("-v", "a=b", "model.sgen"), "Unexpected argument(s): model.sgen");
	}

	@Test
	void aVariableNotOfTheFormNameEqualsValueIsInvalid() {
		assertInvalid(parse("-v", "a"), "Variable 'a' is not of the form name=value");
		// An empty name is rejected like a missing '='.
		assertInvalid(parse("-v", "=1"), "Variable '=1' is not of the form name=value");
	}

	@Test
	void aMissingBaseDirectoryIsInvalid() {
		Path missing = baseDir.resolve("missing");
		// The message gives the absolute path; the temporary directory is absolute already, so it
		// equals the path that was passed.
		assertInvalid(parse("-d", missing.toString()), "Base directory does not exist: " + missing);
	}

	@Test
	void aBaseDirectoryThatIsAFileIsInvalid() throws IOException {
		Path file = Files.createFile(baseDir.resolve("file.sgen"));
		assertInvalid(parse("-d", file.toString()), "Base directory is not a directory: " + file);
	}

	@Test
	void aMissingModelPathIsInvalid() {
		assertInvalid(parse("-d", baseDir.toString(), "-m", "missing.sgen"),
				"Model path does not exist: " + baseDir.resolve("missing.sgen"));
	}

	@Test
	void helpIsFoundByShortAndLongNameEvenBesideInvalidArguments() {
		assertTrue(parse("-h").containsHelp());
		assertTrue(parse("--help").containsHelp());
		assertTrue(parse("-v", "a=b", "-h").containsHelp());
		// "-x" makes parsing fail, so -h is found by scanning the raw arguments; the same goes for
		// "-h" followed by "-d" without its argument.
		assertTrue(parse("-x", "-h").containsHelp());
		assertTrue(parse("-h", "-d").containsHelp());
		// "h=1" is the value of -v, not an option.
		assertFalse(parse("-v", "h=1").containsHelp());
	}

	@Test
	void theHelpListsEveryOption() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			parse("-h").printHelp();
		} finally {
			System.setOut(out);
		}
		String help = buffer.toString(StandardCharsets.UTF_8);
		// The usage line follows the order in which the options were added.
		assertTrue(help.startsWith("usage: scc [-h] [-d <path>] [-m <paths>] [-v <name=value>]"), help);
		assertTrue(help.contains("-h,--help"), help);
		assertTrue(help.contains("-d,--baseDir <path>"), help);
		assertTrue(help.contains("-m,--model <paths>"), help);
		assertTrue(help.contains("-v,--variable <name=value>"), help);
		assertTrue(help.indexOf("-h,--help") < help.indexOf("-d,--baseDir") && help.indexOf("-d,--baseDir") < help
				.indexOf("-m,--model") && help.indexOf("-m,--model") < help.indexOf("-v,--variable"), help);
		assertTrue(help.contains("Example: scc -d"), help);
	}

}
