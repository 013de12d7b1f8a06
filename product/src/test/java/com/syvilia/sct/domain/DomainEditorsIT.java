package com.syvilia.sct.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.sct.domain.driver.DomainEditorsDriver;
import com.syvilia.sct.ide.Ide;

import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J11 and J12 editing, in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the C
 * domain's project ctest (src/test/resources/cdomainproject: sensor.h and the statechart Sensor that
 * imports it) and the Java domain's javatest (src/test/resources/javaproject: demo.Counter, compiled into
 * bin/, and the statechart Tally), and the bundle of src/test/resources/editorsdriver with
 * {@link DomainEditorsDriver} uses the domains' editors behind the
 * licence gate.
 */
class DomainEditorsIT {

	@TempDir
	Path dir;

	@Test
	void theDomainEditorsProposeTheImportedTypesAndMembersGiveHelpAndOpenTheHeader() throws Exception {
		// Both projects go into one workspace under dir, and the second call's result is that
		// workspace.
		Ide.workspace(dir, "ctest", "/cdomainproject/", ".project", "sensor.h", "Sensor.sct");
		Path workspace = Ide.workspace(dir, "javatest", "/javaproject/", ".project", ".classpath", "Tally.sct", "src/demo/Counter.java");
		Path java = workspace.resolve("javatest");
		// Counter is compiled into bin/ before the IDE starts, so the Java domain finds
		// demo.Counter; 0 is the compiler's success code.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", java.resolve("bin").toString(),
				java.resolve("src/demo/Counter.java").toString()));
		// The driver runs inside the IDE on the prepared workspace.
		Ide.run(dir, workspace, "editorsdriver", DomainEditorsDriver.class);
	}
}
