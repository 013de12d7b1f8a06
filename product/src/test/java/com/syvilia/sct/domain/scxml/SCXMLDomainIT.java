package com.syvilia.sct.domain.scxml;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.scc;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * J13 through SCC: a statechart of the SCXML domain (the SCXML generator's Oven, made one of the
 * domain's by its domainID) needs the professional licence, which the licence server's stand-in never
 * grants, so SCC refuses it with the gate's message and writes nothing.
 */
class SCXMLDomainIT {

	@TempDir
	Path workspace;

	@Test
	void aStatechartOfTheDomainIsRefusedWithoutLicence() throws Exception {
		Path project = copy("/scxmlproject/", workspace.resolve("scxmltest"), ".project", "scxml.sgen", "Oven.sct");
		Path statechart = project.resolve("Oven.sct");
		Files.writeString(statechart, Files.readString(statechart).replace("name=\"Oven\"", "name=\"Oven\" domainID=\"com.syvilia.domain.scxml\""));
		Result scc = scc(workspace, "scxmltest/scxml.sgen,scxmltest/Oven.sct");
		assertNotEquals(0, scc.exitCode(), scc.output());
		assertTrue(scc.output().contains("'Oven' has errors: No valid license found!"), scc.output());
		assertFalse(Files.exists(project.resolve("gen/Oven.scxml")));
	}
}
