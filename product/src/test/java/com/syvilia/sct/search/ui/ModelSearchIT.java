package com.syvilia.sct.search.ui;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.sct.search.ui.driver.ModelSearchDriver;

/**
 * J18 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "machines"
 * (src/test/resources/searchproject: Lamp.sct and Fan.sct, which share their names of states, region, event
 * and variable), and a user ({@link ModelSearchDriver} in the bundle of src/test/resources/searchdriver)
 * searches them with the Search dialog's Model Search page, opens a match and finds the references to a
 * variable.
 */
class ModelSearchIT {

	@TempDir
	Path dir;

	@Test
	void statechartsAreSearchedFromTheSearchDialog() throws Exception {
		// Both statecharts go to dir/workspace/machines. The driver's bundle is built from the
		// searchdriver resource folder.
		Ide.run(dir, Ide.workspace(dir, "machines", "/searchproject/", ".project", "Lamp.sct", "Fan.sct"), "searchdriver", ModelSearchDriver.class);
	}
}
