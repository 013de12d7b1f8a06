package com.syvilia.sct.generator.c.yet;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static com.syvilia.sct.generator.application.Scc.scc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the YET tracing generator: a user generates the statechart Lamp of the project yettest
 * (src/test/resources/yetproject) with <code>./scc</code>, as C code (c.sgen) and as its YET tracer
 * (yet.sgen); a program of his own (src/test/resources/yet) connects the tracer to the state machine,
 * drives it and prints the YET lines the tracer writes: those of the machine's own assignments too, and
 * the host's lines raise an in event with its value and set a variable of a named interface by its key.
 */
class YETGeneratorIT {

	/**
	 * A fresh workspace for the test; c.sgen and yet.sgen both write into yettest/gen.
	 */
	@TempDir
	Path workspace;

	@Test
	void theTracerWritesTheStatesAndEventsOfTheMachine() throws IOException, InterruptedException {
		Path project = copy("/yetproject/", workspace.resolve("yettest"), ".project", "Lamp.sct", "c.sgen", "yet.sgen");
		copy("/yet/", workspace, "lamp_main.c");
		// Both generator models run in one scc call, together with the statechart they share.
		Result generated = scc(workspace, "yettest/c.sgen,yettest/yet.sgen,yettest/Lamp.sct");
		assertEquals(0, generated.exitCode(), generated::output);

		Path gen = project.resolve("gen");
		List<String> command = new ArrayList<>(List.of("gcc", "-std=c99", "-Wall", "-Werror", "-I" + gen, "-o", workspace.resolve("lamp").toString(),
				workspace.resolve("lamp_main.c").toString()));
		// All five sources come from gen and are linked into the one program.
		for (String source : new String[] { "Lamp.c", "LampMeta.c", "LampTracer.c", "sc_yet.c", "yet_sc_tracer.c" }) {
			command.add(gen.resolve(source).toString());
		}
		Result compiled = run(workspace, command);
		assertEquals(0, compiled.exitCode(), compiled::output);
		Result traced = run(workspace, List.of(workspace.resolve("lamp").toString()));
		assertEquals(0, traced.exitCode(), traced::output);
		String lines = traced.output();
		for (String line : new String[] { "%@Enter,lamp", "#1,@StateEntered,main_region.Off", "#2,on", "#2,@RunCycleStart",
				"#2,@StateExited,main_region.Off", "#2,count,1", "#2,lit,1", "#2,@tev.0.Set", "#2,@StateEntered,main_region.On", "#2,@RunCycleEnd",
				"#3,@tev.0.Unset", "#3,@StateEntered,main_region.Off", "#4,knob.level,7", "#5,knob.level,11", "#6,knob.level,12" }) {
			// The newline makes each entry match up to a line's end; for example, "#2,count,1"
			// does not match a line "#2,count,10".
			assertTrue(lines.contains(line + "\n"), line + " is not traced in\n" + lines);
		}
		// Without a newline, this also rules out any line that begins with these texts.
		assertFalse(lines.contains("#3,off") || lines.contains("#4,dim"), lines);
	}
}
