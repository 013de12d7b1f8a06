package com.syvilia.sct.generator.c.yet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job of the YET tracing generator: a user generates the statechart Lamp of the project yettest
 * (src/test/resources/yetproject) with <code>./scc</code>, as C code (c.sgen) and as its YET tracer
 * (yet.sgen); a program of his own (src/test/resources/yet) connects the tracer to the state machine,
 * drives it and prints the YET lines the tracer writes.
 */
class YETGeneratorIT {

	private static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	@TempDir
	Path workspace;

	record Result(int exitCode, String output) {
	}

	Result run(List<String> command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).directory(workspace.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(120, TimeUnit.SECONDS), command.get(0) + " did not end");
		return new Result(process.exitValue(), output);
	}

	void copy(String resource, Path target) throws IOException {
		try (InputStream in = YETGeneratorIT.class.getResourceAsStream(resource)) {
			Files.copy(in, target);
		}
	}

	@Test
	void theTracerWritesTheStatesAndEventsOfTheMachine() throws IOException, InterruptedException {
		Path project = workspace.resolve("yettest");
		Files.createDirectories(project);
		for (String file : new String[] { ".project", "Lamp.sct", "c.sgen", "yet.sgen" }) {
			copy("/yetproject/" + file, project.resolve(file));
		}
		copy("/yet/lamp_main.c", workspace.resolve("lamp_main.c"));
		Result generated = run(List.of(ROOT.resolve("scc").toString(), "-d", workspace.toString(), "-m",
				"yettest/c.sgen,yettest/yet.sgen,yettest/Lamp.sct"));
		assertEquals(0, generated.exitCode(), generated::output);

		Path gen = project.resolve("gen");
		List<String> command = new ArrayList<>(List.of("gcc", "-std=c99", "-Wall", "-Werror", "-I" + gen, "-o", workspace.resolve("lamp").toString(),
				workspace.resolve("lamp_main.c").toString()));
		for (String source : new String[] { "Lamp.c", "LampMeta.c", "LampTracer.c", "sc_yet.c", "yet_sc_tracer.c" }) {
			command.add(gen.resolve(source).toString());
		}
		Result compiled = run(command);
		assertEquals(0, compiled.exitCode(), compiled::output);
		Result traced = run(List.of(workspace.resolve("lamp").toString()));
		assertEquals(0, traced.exitCode(), traced::output);
		String lines = traced.output();
		for (String line : new String[] { "%@Enter,lamp", "#1,@StateEntered,main_region.Off", "#2,on", "#2,@RunCycleStart",
				"#2,@StateExited,main_region.Off", "#2,lit,1", "#2,@tev.0.Set", "#2,@StateEntered,main_region.On", "#2,@RunCycleEnd",
				"#3,@tev.0.Unset", "#3,@StateEntered,main_region.Off" }) {
			assertTrue(lines.contains(line + "\n"), line + " is not traced in\n" + lines);
		}
		assertFalse(lines.contains("#3,off"), lines);
	}
}
