package com.syvilia.sct.uml2.transformation.ui;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.ide.Ide;
import com.syvilia.sct.uml2.transformation.ui.driver.TransformStatechartDriver;

/**
 * J19 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "uml"
 * (src/test/resources/umlproject: machines.uml with the state machines Door and Lamp), and a user (the
 * bundle of src/test/resources/transformdriver with {@link TransformStatechartDriver})
 * runs Transform UML state machine from the file's context menu and picks Lamp: machines.uml_Lamp.ysc
 * appears in the project, loads as a statechart with its diagram, and the console shows the
 * transformation's messages.
 */
class TransformStatechartIT {

	@TempDir
	Path dir;

	@Test
	void aPickedStateMachineBecomesAStatechartInTheProject() throws Exception {
		// The project has only .project and machines.uml, so after the transformation the driver
		// expects exactly one more file.
		Ide.run(dir, Ide.workspace(dir, "uml", "/umlproject/", ".project", "machines.uml"), "transformdriver", TransformStatechartDriver.class);
	}
}
