package com.syvilia.yet.sct.debugger.ui;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.yet.sct.debugger.ui.driver.YETLaunchDriver;

/**
 * J17 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "yettest"
 * (src/test/resources/yetproject's Lamp.sct and trace.yet, a trace of Lamp:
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
		// The workspace gets the project "yettest" with .project, Lamp.sct and trace.yet from the
		// /yetproject/ resources, and the bundle "yetdriver" runs YETLaunchDriver in it.
		Ide.run(dir, Ide.workspace(dir, "yettest", "/yetproject/", ".project", "Lamp.sct", "trace.yet"), "yetdriver", YETLaunchDriver.class);
	}
}
