package com.syvilia.sct.generator.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * SCC as a user starts it: <code>./scc</code> as a process, on the product the build assembled in
 * <code>package</code> (these tests run in <code>integration-test</code>, see product/pom.xml), and on
 * copies of the sample project examples/light in a temporary workspace. Its generator model names the
 * Python generator <code>create::python</code>.
 */
class GeneratorApplicationIT {

	/**
	 * The exit code scc gives for rejected arguments, a missing base directory and a generator
	 * model with errors.
	 */
	private static final int EXIT_ERROR = 255;

	/**
	 * A new workspace for each test, so files generated by one test are never seen by the next.
	 */
	@TempDir
	Path workspace;

	Path project;

	@BeforeEach
	void copySampleProject() throws IOException {
		Path sample = Scc.ROOT.resolve("examples/light");
		project = workspace.resolve("light");
		Files.createDirectories(project);
		// Only these three files are copied, so no generated folder exists before a run; the
		// assertFalse checks rely on that.
		for (String file : new String[] { ".project", "Light.sct", "light.sgen" }) {
			Files.copy(sample.resolve(file), project.resolve(file));
		}
	}

	/**
	 * Runs <code>./scc</code> with the arguments in the workspace.
	 */
	Result scc(String... arguments) throws IOException, InterruptedException {
		// The script is named by its absolute path, because the process runs with the workspace as
		// its working directory.
		List<String> command = new ArrayList<>(List.of(Scc.ROOT.resolve("scc").toString()));
		command.addAll(List.of(arguments));
		return Scc.run(workspace, command);
	}

	@Test
	void helpPrintsTheOptions() throws Exception {
		Result result = scc("-h");
		assertEquals(0, result.exitCode(), result.output());
		for (String text : new String[] { "usage: scc", "-d,--baseDir <path>", "-m,--model <paths>", "-v,--variable <name=value>" }) {
			assertTrue(result.output().contains(text), result.output());
		}
	}

	@Test
	void invalidArgumentsGiveTheErrorExitCode() throws Exception {
		Result result = scc("--nosuchoption");
		assertEquals(EXIT_ERROR, result.exitCode(), result.output());
		assertTrue(result.output().contains("Error: Unrecognized option: --nosuchoption"), result.output());

		result = scc("-d", workspace.resolve("missing").toString());
		assertEquals(EXIT_ERROR, result.exitCode(), result.output());
		assertTrue(result.output().contains("Error: Base directory does not exist"), result.output());
	}

	@Test
	void theSampleProjectIsGeneratedWhereItsOutletSays() throws Exception {
		Result result = scc("-d", project.toString());
		assertEquals(0, result.exitCode(), result.output());
		// Outlet: targetProject "light", targetFolder folder ("src-gen")
		assertTrue(Files.readString(project.resolve("src-gen/Light.py")).contains("class Light"), result.output());
		// SCC takes the parent of the base directory as its workspace and writes .metadata there.
		assertTrue(Files.isDirectory(workspace.resolve(".metadata")), "the workspace is not the project's parent");
	}

	@Test
	void aVariableOverridesAGeneratorModelProperty() throws Exception {
		Result result = scc("-d", project.toString(), "-v", "folder=overridden/py");
		assertEquals(0, result.exitCode(), result.output());
		assertTrue(Files.isRegularFile(project.resolve("overridden/py/Light.py")), result.output());
		assertFalse(Files.exists(project.resolve("src-gen")), result.output());
	}

	@Test
	void aBrokenGeneratorModelIsReportedAndFailsTheRun() throws Exception {
		// Puts an unknown feature in front of Outlet. This works only while light.sgen contains
		// the text "feature Outlet {", since replace otherwise changes nothing.
		Files.writeString(project.resolve("light.sgen"), Files.readString(project.resolve("light.sgen"))
				.replace("feature Outlet {", "feature NoSuchFeature {\n\t\t}\n\t\tfeature Outlet {"));
		Result result = scc("-d", project.toString());
		assertEquals(EXIT_ERROR, result.exitCode(), result.output());
		assertTrue(result.output().contains("Unknown feature 'NoSuchFeature'."), result.output());
		// A model with errors must leave no partial output behind.
		assertFalse(Files.exists(project.resolve("src-gen")), result.output());
	}
}
