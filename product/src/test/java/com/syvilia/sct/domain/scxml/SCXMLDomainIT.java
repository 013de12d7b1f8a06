package com.syvilia.sct.domain.scxml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J13 through SCC: a statechart of the SCXML domain (the SCXML generator's Oven, made one of the
 * domain's by its domainID) needs the professional licence, which the licence server's stand-in never
 * grants, so SCC refuses it with the gate's message and writes nothing.
 */
class SCXMLDomainIT {

	private static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	@TempDir
	Path workspace;

	@Test
	void aStatechartOfTheDomainIsRefusedWithoutLicence() throws Exception {
		Path project = workspace.resolve("scxmltest");
		Files.createDirectories(project);
		for (String file : new String[] { ".project", "scxml.sgen", "Oven.sct" }) {
			try (InputStream in = getClass().getResourceAsStream("/scxmlproject/" + file)) {
				Files.copy(in, project.resolve(file));
			}
		}
		Path statechart = project.resolve("Oven.sct");
		Files.writeString(statechart, Files.readString(statechart).replace("name=\"Oven\"", "name=\"Oven\" domainID=\"com.syvilia.domain.scxml\""));
		Process scc = new ProcessBuilder(ROOT.resolve("scc").toString(), "-d", workspace.toString(), "-m", "scxmltest/scxml.sgen,scxmltest/Oven.sct")
				.redirectErrorStream(true).start();
		String output = new String(scc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(scc.waitFor(300, TimeUnit.SECONDS));
		assertNotEquals(0, scc.exitValue(), output);
		assertTrue(output.contains("'Oven' has errors: No valid license found!"), output);
		assertFalse(Files.exists(project.resolve("gen/Oven.scxml")));
	}
}
