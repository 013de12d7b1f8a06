package com.syvilia.sct.simulation.snapshots.ui;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.sct.simulation.snapshots.ui.driver.SnapshotsDriver;

/**
 * J15 in the workbench: <code>./ide</code> under Xvfb on a workspace with the project "lamp"
 * (src/test/resources/simulationproject), and a user (the bundle of src/test/resources/snapshotsdriver with
 * {@link SnapshotsDriver}) who simulates Lamp.sct, takes
 * snapshots in the Snapshots view, restores one, removes one, and changes the statechart so that a
 * snapshot's state is gone.
 */
class SnapshotsIT {

	@TempDir
	Path dir;

	@Test
	void snapshotsOfASimulationAreTakenRestoredAndRemovedInTheSnapshotsView() throws Exception {
		// The project gets only .project and Lamp.sct, the one statechart that the driver
		// simulates, snapshots and edits.
		Ide.run(dir, Ide.workspace(dir, "lamp", "/simulationproject/", ".project", "Lamp.sct"), "snapshotsdriver", SnapshotsDriver.class);
	}
}
