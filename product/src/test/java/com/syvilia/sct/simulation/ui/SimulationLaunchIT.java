package com.syvilia.sct.simulation.ui;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.sct.simulation.ui.driver.SimulationLaunchDriver;

/**
 * J14 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "lamp"
 * (src/test/resources/simulationproject: Lamp.sct, Off and On, toggle counts), and a user (the
 * bundle of src/test/resources/simulationdriver with {@link com.syvilia.sct.simulation.ui.driver.SimulationLaunchDriver},
 * which the test adds to the workbench's bundles) runs it with Run As > Statechart Simulation, sees
 * it in the Debug view, raises toggle in the Simulation view and terminates it; then Run As on Wrong.sct
 * (Lamp counting an undeclared cnt), whose simulation fails on toggle: terminated, its error logged; then Run As on
 * Plant.sct of the project "duo" (src/test/resources/duoproject), which drives an instance of Valve.sct in a variable.
 */
class SimulationLaunchIT {

	@TempDir
	Path dir;

	@Test
	void aStatechartIsSimulatedFromRunAsInTheWorkbench() throws Exception {
		// The project "duo" goes into the same folder first, since Plant.sct imports Valve.sct and
		// both are needed for the last Run As.
		Ide.workspace(dir, "duo", "/duoproject/", ".project", "Valve.sct", "Plant.sct");
		// Wrong.sct sits in "lamp" beside Lamp.sct to give the failing simulation.
		Ide.run(dir, Ide.workspace(dir, "lamp", "/simulationproject/", ".project", "Lamp.sct", "Wrong.sct"), "simulationdriver", SimulationLaunchDriver.class);
	}
}
