package com.syvilia.sct.license.lmx.ui;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.sct.license.lmx.ui.driver.LicenseStatusDriver;

/**
 * J21's workbench part: <code>./ide</code> runs under Xvfb on a workspace with the C domain's project
 * ctest (src/test/resources/cdomainproject) with the bundle of src/test/resources/licensedriver
 * ({@link LicenseStatusDriver}), which runs the statechart Sensor as a simulation: the launch is refused
 * with the C domain's licence status, whose link the user follows: the professional licence's handler
 * (023's) opens the licence manager UI's invalid-licence dialog for that feature, 023's activator has
 * registered its listener with the feature's manager, and nothing grants a licence; that listener, told
 * of a licence change, reopens the open editors of statechart files of other domains than the default one.
 */
class LicenseStatusIT {

	@TempDir
	Path dir;

	@Test
	void theLicenceStatusLinkOpensTheInvalidLicenceDialog() throws Exception {
		// The three files go to dir/workspace/ctest. The driver's bundle is built from the
		// licensedriver resource folder.
		Ide.run(dir, Ide.workspace(dir, "ctest", "/cdomainproject/", ".project", "sensor.h", "Sensor.sct"), "licensedriver", LicenseStatusDriver.class);
	}
}
