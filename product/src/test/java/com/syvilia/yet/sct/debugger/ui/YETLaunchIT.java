package com.syvilia.yet.sct.debugger.ui;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.yet.sct.debugger.ui.driver.YETLaunchDriver;

/**
 * J17 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "yettest"
 * (src/test/resources/yetproject's Lamp.sct and src/test/resources/yettrace/trace.yet, a trace of Lamp:
 * Off entered, on raised, count and lit set, On entered, and a last line that breaks the protocol), and a
 * user (the bundle of src/test/resources/yetdriver with
 * {@link YETLaunchDriver}, which the test adds to the workbench's
 * bundles) runs the YET launch with the trace from the file and checks the simulation and the console.
 */
class YETLaunchIT {

	@TempDir
	Path dir;

	@Test
	void aTraceFileIsReplayedOnTheSimulationOfItsStatechart() throws Exception {
		Path project = dir.resolve("workspace").resolve("yettest");
		Files.createDirectories(project);
		for (String file : new String[] { "/yetproject/.project", "/yetproject/Lamp.sct", "/yettrace/trace.yet" }) {
			try (InputStream in = getClass().getResourceAsStream(file)) {
				Files.copy(in, project.resolve(Paths.get(file).getFileName().toString()));
			}
		}
		Ide.run(dir, project.getParent(), "yetdriver", YETLaunchDriver.class);
	}
}
