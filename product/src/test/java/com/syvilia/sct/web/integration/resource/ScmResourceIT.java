package com.syvilia.sct.web.integration.resource;

import static com.syvilia.sct.generator.application.Scc.ROOT;
import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static com.syvilia.sct.generator.application.Scc.scc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * J10: a statechart in JSON (021_transformation/src/test/resources/Lamp.scm: a composite state, transitions
 * with SText, an interface) is loaded by <code>./scc</code> like a .sct file and generated with the
 * Python generator; the Python runs. A malformed .scm is reported.
 */
class ScmResourceIT {

	/**
	 * A new folder for each test, so each one copies the project afresh.
	 */
	@TempDir
	Path workspace;

	@Test
	void aJsonStatechartIsGeneratedAndRuns() throws Exception {
		Path project = project();
		Result scc = scc(workspace, "scmtest/lamp.sgen,scmtest/Lamp.scm");
		assertEquals(0, scc.exitCode(), scc.output());
		// Runs in gen, where the generated Lamp module lies; any failing assert makes python3 exit
		// non-zero.
		Result python = run(project.resolve("gen"), List.of("python3", "-c", String.join("\n",
				"from Lamp import Lamp",
				"S = Lamp.State",
				"sm = Lamp()",
				"sm.enter()",
				"assert sm.is_state_active(S.main_region_Off) and sm.level == 0",
				"sm.raise_toggle(); sm.run_cycle()",
				"assert sm.is_state_active(S.main_region_On_inner_Dim) and sm.level == 1",
				"sm.raise_brighter(); sm.run_cycle()",
				"assert sm.is_state_active(S.main_region_On_inner_Bright) and sm.level == 2",
				"sm.raise_toggle(); sm.run_cycle()",
				"assert sm.is_state_active(S.main_region_Off) and sm.level == 0")));
		assertEquals(0, python.exitCode(), python.output());
	}

	@Test
	void aMalformedJsonStatechartIsReported() throws Exception {
		Path project = project();
		// The JSON breaks off in the middle of an object, so the file cannot be parsed.
		Files.writeString(project.resolve("Broken.scm"), "{ \"graph\": { \"cells\": [ { \"type\": \"Statechart\", \"id\": ");
		Result scc = scc(workspace, "scmtest/lamp.sgen,scmtest/Broken.scm");
		assertNotEquals(0, scc.exitCode(), scc.output());
		// The report names the file by its full path.
		assertTrue(scc.output().contains("Error loading resource '" + project.resolve("Broken.scm") + "'"), scc.output());
	}

	private Path project() throws IOException {
		Path project = copy("/scmproject/", workspace.resolve("scmtest"), ".project", "lamp.sgen");
		// the statechart of 021's test of the JSON transformations
		Files.copy(ROOT.resolve("021_transformation/src/test/resources/Lamp.scm"), project.resolve("Lamp.scm"));
		return project;
	}
}
