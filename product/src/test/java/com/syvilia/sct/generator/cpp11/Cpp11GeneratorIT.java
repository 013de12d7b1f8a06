package com.syvilia.sct.generator.cpp11;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The job of the C++11 generator: a user generates C++ code with <code>./scc</code> from the project cpptest
 * (the statecharts Machine of src/test/resources/cproject, Toggle of project and Lamp of cppproject), compiles it
 * with g++ -std=c++11 and a main program of his own (src/test/resources/cpp: it implements the operation
 * callbacks and observers and drives the generated timer service), and runs it.
 * <ul>
 * <li>cpp.sgen: the cycle-based Machine with plain pointers and the timer service, the event-driven Toggle
 * with its event queues;</li>
 * <li>smart.sgen: Machine with smart pointers; the event-driven Lamp with a named interface, tracing and
 * protected inner functions;</li>
 * <li>invalid.sgen: a visibility of inner functions that the C++ feature library's value provider rejects.</li>
 * </ul>
 */
class Cpp11GeneratorIT {

	/**
	 * Shared by both tests, so cpp.sgen and smart.sgen write into the same project one after the
	 * other.
	 */
	@TempDir
	static Path workspace;

	static Path project;

	@BeforeAll
	static void setUp() throws IOException {
		project = copy("/cppproject/", workspace.resolve("cpptest"), ".project", "Lamp.sct", "cpp.sgen", "smart.sgen", "invalid.sgen");
		copy("/cproject/", project, "Machine.sct");
		copy("/project/", project, "Toggle.sct");
		copy("/cpp/", workspace, "machine_main.cpp", "toggle_main.cpp", "lamp_main.cpp");
	}

	static Result scc(String sgen) throws IOException, InterruptedException {
		return Scc.scc(workspace, "cpptest/" + sgen + ",cpptest/Machine.sct,cpptest/Toggle.sct,cpptest/Lamp.sct");
	}

	/**
	 * Compiles the main program with the sources of the folders, warnings as errors, and runs it.
	 */
	static void assertRuns(String main, List<String> folders, List<String> sources, String... defines) throws IOException, InterruptedException {
		// The number of defines is part of the executable name, so the SMART build of
		// machine_main.cpp becomes machine_main1 and does not overwrite machine_main0.
		String program = workspace.resolve(main.replace(".cpp", "") + defines.length).toString();
		List<String> command = new ArrayList<>(List.of("g++", "-std=c++11", "-Wall", "-Werror", "-o", program, workspace.resolve(main).toString()));
		// Folders are include paths relative to the project; for example, "gen" becomes
		// -I<project>/gen.
		for (String folder : folders) {
			command.add("-I" + project.resolve(folder));
		}
		for (String define : defines) {
			// Each define is passed with -D; for example, "SMART" becomes -DSMART.
			command.add("-D" + define);
		}
		for (String source : sources) {
			command.add(project.resolve(source).toString());
		}
		Result compiled = run(workspace, command);
		assertEquals(0, compiled.exitCode(), compiled::output);
		Result result = run(workspace, List.of(program));
		assertEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("OK"), result::output);
	}

	@Test
	void generatedStateMachinesCompileAndRun() throws IOException, InterruptedException {
		Result result = scc("cpp.sgen");
		assertEquals(0, result.exitCode(), result::output);
		for (String file : new String[] { "gen/Machine.h", "gen/Machine.cpp", "gen/Toggle.h", "gen/Toggle.cpp", "lib/sc_types.h", "lib/sc_statemachine.h",
				"lib/sc_timer.h", "lib/sc_timer_service.h", "lib/sc_timer_service.cpp", "lib/sc_rxcpp.h" }) {
			assertTrue(Files.isRegularFile(project.resolve(file)), file + " is not generated");
		}
		// Toggle is event-driven, so its header keeps a queue of incoming events.
		assertTrue(Files.readString(project.resolve("gen/Toggle.h")).contains("std::deque<EventInstance*> incomingEventQueue;"));
		// Machine needs the timer service source linked in, while Toggle needs only its own
		// source.
		assertRuns("machine_main.cpp", List.of("gen", "lib"), List.of("gen/Machine.cpp", "lib/sc_timer_service.cpp"));
		assertRuns("toggle_main.cpp", List.of("gen", "lib"), List.of("gen/Toggle.cpp"));

		result = scc("smart.sgen");
		assertEquals(0, result.exitCode(), result::output);
		// smart.sgen writes Lamp's header to the API folder smartapi and its source to smart, so
		// lamp_main.cpp needs both on the include path.
		assertTrue(Files.isRegularFile(project.resolve("smartapi/Lamp.h")), "Lamp.h is not in the API folder");
		assertTrue(Files.isRegularFile(project.resolve("smartlib/sc_tracing.h")), "sc_tracing.h is not generated");
		// The same main program, built with SMART, drives the smart-pointer variant of Machine.
		assertRuns("machine_main.cpp", List.of("smart", "smartlib"), List.of("smart/Machine.cpp", "smartlib/sc_timer_service.cpp"), "SMART");
		assertRuns("lamp_main.cpp", List.of("smart", "smartapi", "smartlib"), List.of("smart/Lamp.cpp", "smartlib/sc_timer_service.cpp"));
	}

	@Test
	void anInvalidVisibilityIsReported() throws IOException, InterruptedException {
		Result result = scc("invalid.sgen");
		assertNotEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("The visibility of inner functions must be 'private' or 'protected'."), result::output);
	}
}
