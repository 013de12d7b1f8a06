package com.syvilia.yet.sct.debugger.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J17 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "yettest"
 * (src/test/resources/yetproject's Lamp.sct and src/test/resources/yettrace/trace.yet, a trace of Lamp:
 * Off entered, on raised, count and lit set, On entered, and a last line that breaks the protocol), and a
 * user (the bundle of src/test/resources/yetdriver with
 * {@link com.syvilia.yet.sct.debugger.ui.driver.YETLaunchDriver}, which the test adds to the workbench's
 * bundles) runs the YET launch with the trace from the file and checks the simulation and the console.
 */
class YETLaunchIT {

	private static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	@TempDir
	Path dir;

	@Test
	void aTraceFileIsReplayedOnTheSimulationOfItsStatechart() throws Exception {
		Path project = dir.resolve("workspace").resolve("yettest");
		Files.createDirectories(project);
		for (String file : new String[] { "/yetproject/.project", "/yetproject/Lamp.sct", "/yettrace/trace.yet" }) {
			try (InputStream in = getClass().getResourceAsStream(file)) {
				Files.copy(in, project.resolve(Paths.get(file).getFileName().toString()));
			}
		}
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(ROOT.resolve("product/target/ide/configuration/config.ini"))) {
			config.load(in);
		}
		Path result = dir.resolve("result");
		ProcessBuilder ide = new ProcessBuilder("xvfb-run", "-a", ROOT.resolve("ide").toString(), project.getParent().toString())
				.redirectErrorStream(true);
		// the workbench's bundles and the driver (Equinox takes system properties before config.ini's)
		ide.environment().put("JAVA_TOOL_OPTIONS", "-Dosgi.bundles=" + config.getProperty("osgi.bundles") + ",reference:file:" + driver()
				+ " -Dcom.syvilia.yet.sct.debugger.ui.driver.result=" + result);
		Process process = ide.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(300, TimeUnit.SECONDS), output);
		assertEquals(0, process.exitValue(), output);
		assertTrue(Files.exists(result), output);
		assertEquals("OK", Files.readString(result), output);
	}

	/**
	 * The driver's bundle: its manifest and plugin.xml with its classes.
	 */
	private Path driver() throws IOException {
		Path classes = Paths.get(getClass().getResource("/yetdriver").getPath()).getParent();
		Path jar = dir.resolve("com.syvilia.yet.sct.debugger.ui.driver.jar");
		try (InputStream manifest = Files.newInputStream(classes.resolve("yetdriver/META-INF/MANIFEST.MF"));
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest(manifest));
				Stream<Path> driverClasses = Files.list(classes.resolve("com/syvilia/yet/sct/debugger/ui/driver"))) {
			add(out, "plugin.xml", classes.resolve("yetdriver/plugin.xml"));
			for (Path driverClass : (Iterable<Path>) driverClasses::iterator) {
				add(out, "com/syvilia/yet/sct/debugger/ui/driver/" + driverClass.getFileName(), driverClass);
			}
		}
		return jar;
	}

	private static void add(JarOutputStream out, String name, Path file) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		Files.copy(file, (OutputStream) out);
		out.closeEntry();
	}
}
