package com.syvilia.sct.generator.cpp.qt;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc;
import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the Qt generator: a user generates Qt C++ code with <code>./scc</code> from the event-driven
 * statechart Lamp (src/test/resources/cppproject), runs Qt's moc on its header, compiles it with Qt 5 and a
 * main program of his own (src/test/resources/qt), which drives it in a Qt event loop, and runs it.
 * invalid.sgen turns smart pointers off, which the Qt generator's value provider rejects.
 */
class QtGeneratorIT {

	/**
	 * Shared by both tests and set up once.
	 */
	@TempDir
	static Path workspace;

	static Path project;

	@BeforeAll
	static void setUp() throws IOException {
		project = copy("/cppproject/", workspace.resolve("cpptest"), ".project", "Lamp.sct");
		// The generator models come from qtproject and the statechart from cppproject, all in the
		// one project cpptest.
		copy("/qtproject/", project, "qt.sgen", "invalid.sgen");
		copy("/qt/", workspace, "lamp_main.cpp");
	}

	static Result scc(String sgen) throws IOException, InterruptedException {
		return Scc.scc(workspace, "cpptest/" + sgen + ",cpptest/Lamp.sct");
	}

	@Test
	void generatedStateMachineRunsInAQtEventLoop() throws IOException, InterruptedException {
		Result result = scc("qt.sgen");
		assertEquals(0, result.exitCode(), result::output);
		assertTrue(Files.isRegularFile(project.resolve("qtlib/sc_qt_timerservice.cpp")), "the Qt timer service is not generated");
		// moc writes moc_Lamp.cpp next to the header; that file is compiled and linked with the
		// generated sources below.
		Result moc = run(workspace, List.of("moc", project.resolve("qt/Lamp.h").toString(), "-o", project.resolve("qt/moc_Lamp.cpp").toString()));
		assertEquals(0, moc.exitCode(), moc::output);
		// This fails when pkg-config finds no Qt5Core; its output holds the compiler and linker
		// flags.
		Result qt = run(workspace, List.of("pkg-config", "--cflags", "--libs", "Qt5Core"));
		assertEquals(0, qt.exitCode(), qt::output);
		String program = workspace.resolve("lamp").toString();
		// Qt 5 refuses code built without -fPIC when Qt itself was built with reduced relocations.
		List<String> command = new ArrayList<>(List.of("g++", "-std=c++11", "-fPIC", "-Wall", "-Werror", "-I" + project.resolve("qt"), "-I" + project.resolve("qtlib"),
				"-o", program, workspace.resolve("lamp_main.cpp").toString(), project.resolve("qt/Lamp.cpp").toString(),
				project.resolve("qt/moc_Lamp.cpp").toString(), project.resolve("qtlib/sc_qt_timerservice.cpp").toString()));
		// trim drops the trailing newline so split yields no empty argument. The flags go last so
		// the linker sees the libraries after the sources.
		command.addAll(Arrays.asList(qt.output().trim().split("\\s+")));
		Result compiled = run(workspace, command);
		assertEquals(0, compiled.exitCode(), compiled::output);
		Result lamp = run(workspace, List.of(program));
		assertEquals(0, lamp.exitCode(), lamp::output);
		assertTrue(lamp.output().contains("OK"), lamp::output);
	}

	@Test
	void plainPointersAreReported() throws IOException, InterruptedException {
		Result result = scc("invalid.sgen");
		assertNotEquals(0, result.exitCode(), result::output);
		// Only a non-zero exit is required here, not a particular code.
		assertTrue(result.output().contains("The Qt generator requires smart pointers"), result::output);
	}
}
