package com.syvilia.sct.web.integration.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J10: a statechart in JSON (src/test/resources/scmproject/Lamp.scm: a composite state, transitions
 * with SText, an interface) is loaded by <code>./scc</code> like a .sct file and generated with the
 * Python generator; the Python runs. A malformed .scm is reported.
 */
class ScmResourceIT {

	private static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	@TempDir
	Path workspace;

	@Test
	void aJsonStatechartIsGeneratedAndRuns() throws Exception {
		Path project = project();
		Result scc = run(workspace, ROOT.resolve("scc").toString(), "-d", workspace.toString(), "-m", "scmtest/lamp.sgen,scmtest/Lamp.scm");
		assertEquals(0, scc.exitCode(), scc.output());
		Result python = run(project.resolve("gen"), "python3", "-c", String.join("\n",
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
				"assert sm.is_state_active(S.main_region_Off) and sm.level == 0"));
		assertEquals(0, python.exitCode(), python.output());
	}

	@Test
	void aMalformedJsonStatechartIsReported() throws Exception {
		Path project = project();
		Files.writeString(project.resolve("Broken.scm"), "{ \"graph\": { \"cells\": [ { \"type\": \"Statechart\", \"id\": ");
		Result scc = run(workspace, ROOT.resolve("scc").toString(), "-d", workspace.toString(), "-m", "scmtest/lamp.sgen,scmtest/Broken.scm");
		assertNotEquals(0, scc.exitCode(), scc.output());
		assertTrue(scc.output().contains("Error loading resource '" + project.resolve("Broken.scm") + "'"), scc.output());
	}

	private Path project() throws IOException {
		Path project = workspace.resolve("scmtest");
		Files.createDirectories(project);
		for (String file : new String[] { ".project", "lamp.sgen", "Lamp.scm" }) {
			try (InputStream in = getClass().getResourceAsStream("/scmproject/" + file)) {
				Files.copy(in, project.resolve(file));
			}
		}
		return project;
	}

	record Result(int exitCode, String output) {
	}

	static Result run(Path directory, String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(List.of(command)).directory(directory.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(300, TimeUnit.SECONDS), command[0] + " did not end");
		return new Result(process.exitValue(), output);
	}
}
