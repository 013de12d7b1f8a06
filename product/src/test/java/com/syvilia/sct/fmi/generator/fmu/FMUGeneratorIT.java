package com.syvilia.sct.fmi.generator.fmu;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc;
import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the FMU generator: a user generates an FMI 2.0 co-simulation unit with <code>./scc</code>
 * from the C project drive (src/test/resources/fmuproject: its builder is the managed build; the
 * cycle-based statechart Drive, with a time event, the inputs speed and enabled and the outputs distance,
 * late and level), which SCC builds into drive/Debug/drive.fmu; a host program of his own
 * (src/test/resources/fmu) loads the unit's shared library and drives it through the FMI functions.
 * invalid.sgen gives suppressLog a string, which is reported.
 */
class FMUGeneratorIT {

	@TempDir
	static Path workspace;

	static Path project;

	@BeforeAll
	static void setUp() throws IOException {
		project = copy("/fmuproject/", workspace.resolve("drive"), ".project", "Drive.sct", "fmu.sgen", "invalid.sgen");
		copy("/fmu/", workspace, "fmu_host.c");
	}

	static Result scc(String sgen) throws IOException, InterruptedException {
		return Scc.scc(workspace, "drive/" + sgen + ",drive/Drive.sct");
	}

	@Test
	void theBuiltUnitRunsInAHost() throws IOException, InterruptedException {
		Result result = scc("fmu.sgen");
		assertEquals(0, result.exitCode(), result::output);
		Path unit = project.resolve("Debug/drive.fmu");
		assertTrue(Files.isRegularFile(unit), result::output);

		String modelDescription = Files.readString(project.resolve("src-gen/modelDescription.xml"));
		for (String variable : new String[] { "\"_speed\" valueReference=\"0\" causality=\"input\"", "\"_enabled\" valueReference=\"0\" causality=\"input\"",
				"\"_distance\" valueReference=\"1\" causality=\"output\"", "\"_late\" valueReference=\"1\" causality=\"output\"",
				"\"_level\" valueReference=\"0\" causality=\"output\"" }) {
			assertTrue(modelDescription.contains("<ScalarVariable name=" + variable), variable);
		}
		Matcher guid = Pattern.compile("guid=\"([^\"]+)\"").matcher(modelDescription);
		assertTrue(guid.find());

		Path unpacked = workspace.resolve("unit");
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(unit))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				Path file = unpacked.resolve(entry.getName());
				Files.createDirectories(entry.isDirectory() ? file : file.getParent());
				if (!entry.isDirectory()) {
					Files.copy(zip, file);
				}
			}
		}
		Path library = unpacked.resolve("binaries/linux64/drive.so");
		assertTrue(Files.isRegularFile(library));
		assertTrue(Files.isRegularFile(unpacked.resolve("modelDescription.xml")));

		String host = workspace.resolve("fmu_host").toString();
		Result compiled = run(workspace, List.of("gcc", "-std=gnu99", "-Wall", "-Werror", "-I" + project.resolve("fmi/standard"), "-o", host,
				workspace.resolve("fmu_host.c").toString(), "-ldl"));
		assertEquals(0, compiled.exitCode(), compiled::output);
		Result hosted = run(workspace, List.of(host, library.toString(), guid.group(1)));
		assertEquals(0, hosted.exitCode(), hosted::output);
		assertTrue(hosted.output().contains("OK"), hosted::output);
	}

	@Test
	void aSuppressLogThatIsNoBooleanIsReported() throws IOException, InterruptedException {
		Result result = scc("invalid.sgen");
		assertNotEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("The value of parameter 'suppressLog' must be of type boolean."), result::output);
	}
}
