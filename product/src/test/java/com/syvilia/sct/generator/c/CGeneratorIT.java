package com.syvilia.sct.generator.c;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc;
import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the C generator: a user generates C code with <code>./scc</code> from the project ctest
 * (src/test/resources/cproject: the cycle-based statechart Machine, the statechart Steps with super steps;
 * the event-driven statechart Toggle of src/test/resources/project),
 * compiles it with gcc and a main program of his own (src/test/resources/c: it implements the operation
 * callback and the timer service), and runs it.
 * <ul>
 * <li>c.sgen: the state machines into gen, the library headers into lib; Machine's out events with
 * getters and observables, Toggle's with getters only, Steps' with observables only;</li>
 * <li>invalid.sgen: an empty target folder, which the core feature library's value provider rejects.</li>
 * </ul>
 */
class CGeneratorIT {

	/**
	 * Shared by both tests and set up once, so each run of scc writes into the same project.
	 */
	@TempDir
	static Path workspace;

	static Path project;

	@BeforeAll
	static void setUp() throws IOException {
		// copy returns its folder, so project is workspace/ctest.
		project = copy("/cproject/", workspace.resolve("ctest"), ".project", "Machine.sct", "Steps.sct", "c.sgen", "invalid.sgen");
		// Toggle comes from another resource folder into the same project.
		copy("/project/", project, "Toggle.sct");
		// The main programs sit in the workspace, outside the project.
		copy("/c/", workspace, "machine_main.c", "toggle_main.c");
	}

	static Result scc(String sgen) throws IOException, InterruptedException {
		// The generator model comes first, then the statecharts, all relative to the workspace.
		return Scc.scc(workspace, "ctest/" + sgen + ",ctest/Machine.sct,ctest/Toggle.sct,ctest/Steps.sct");
	}

	/**
	 * Compiles the state machines' sources with the main program, warnings as errors, and runs it.
	 */
	static void assertRuns(String main, String... statemachines) throws IOException, InterruptedException {
		Path gen = project.resolve("gen");
		// The executable is named after the main file; for example, machine_main.c gives
		// workspace/machine_main.
		String program = workspace.resolve(main.replace(".c", "")).toString();
		// -Werror makes any warning in the generated code fail the test, and -I lets the main
		// program include the generated headers.
		List<String> command = new ArrayList<>(List.of("gcc", "-std=c99", "-Wall", "-Werror", "-I" + gen, "-o", program, workspace.resolve(main).toString()));
		for (String statemachine : statemachines) {
			command.add(gen.resolve(statemachine + ".c").toString());
		}
		Result compiled = run(workspace, command);
		assertEquals(0, compiled.exitCode(), compiled::output);
		Result result = run(workspace, List.of(program));
		assertEquals(0, result.exitCode(), result::output);
		// A zero exit is not enough; the main program must also print OK.
		assertTrue(result.output().contains("OK"), result::output);
	}

	@Test
	void generatedStateMachinesCompileAndRun() throws IOException, InterruptedException {
		Result result = scc("c.sgen");
		assertEquals(0, result.exitCode(), result::output);
		// no bundle error or stack trace (a workbench bundle's registration of headers, e.g.)
		assertFalse(result.output().contains("Exception") || result.output().contains("\tat "), result::output);
		for (String file : new String[] { "gen/Machine.h", "gen/MachineRequired.h", "gen/Machine.c", "gen/Toggle.h", "gen/Toggle.c",
				"lib/sc_types.h", "lib/sc_rxc.h" }) {
			assertTrue(Files.isRegularFile(project.resolve(file)), file + " is not generated");
		}
		// Only Machine has observables, so only its header includes sc_rxc.h, by a path relative
		// to gen.
		assertTrue(Files.readString(project.resolve("gen/Machine.h")).contains("#include \"../lib/sc_rxc.h\""));
		assertFalse(Files.readString(project.resolve("gen/Toggle.h")).contains("sc_rxc.h"));

		// machine_main.c is linked with both Machine and Steps.
		assertRuns("machine_main.c", "Machine", "Steps");
		assertRuns("toggle_main.c", "Toggle");
	}

	@Test
	void anEmptyTargetFolderIsReported() throws IOException, InterruptedException {
		Result result = scc("invalid.sgen");
		assertNotEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("The folder 'targetFolder' must not be empty."), result::output);
	}
}
