package com.syvilia.sct.simulation.ui;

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
 * J14 in the workbench: <code>./ide</code> runs under Xvfb on a workspace with the project "lamp"
 * (src/test/resources/simulationproject: Lamp.sct, Off and On, toggle counts), and a user (the
 * bundle of src/test/resources/simulationdriver with {@link com.syvilia.sct.simulation.ui.driver.SimulationLaunchDriver},
 * which the test adds to the workbench's bundles) runs it with Run As > Statechart Simulation, sees
 * it in the Debug view, raises toggle in the Simulation view and terminates it. Other workbench tests run
 * their drivers by {@link #assertDriverRuns}.
 */
public class SimulationLaunchIT {

	private static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	@TempDir
	Path dir;

	@Test
	void aStatechartIsSimulatedFromRunAsInTheWorkbench() throws Exception {
		Path workspace = dir.resolve("workspace");
		Files.createDirectories(workspace.resolve("lamp"));
		for (String file : new String[] { ".project", "Lamp.sct" }) {
			try (InputStream in = getClass().getResourceAsStream("/simulationproject/" + file)) {
				Files.copy(in, workspace.resolve("lamp").resolve(file));
			}
		}
		assertDriverRuns(dir, workspace, "simulationdriver", "com/syvilia/sct/simulation/ui/driver");
	}

	/**
	 * Runs ./ide under Xvfb on the workspace with a driver's bundle (the manifest and plugin.xml of
	 * src/test/resources/<driver> with the classes of the packages) and checks that the driver wrote "OK".
	 */
	public static void assertDriverRuns(Path dir, Path workspace, String driver, String... packages) throws Exception {
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(ROOT.resolve("product/target/ide/configuration/config.ini"))) {
			config.load(in);
		}
		Path result = dir.resolve("result");
		ProcessBuilder ide = new ProcessBuilder("xvfb-run", "-a", ROOT.resolve("ide").toString(), workspace.toString()).redirectErrorStream(true);
		// the workbench's bundles and the driver (Equinox takes system properties before config.ini's)
		ide.environment().put("JAVA_TOOL_OPTIONS", "-Dosgi.bundles=" + config.getProperty("osgi.bundles") + ",reference:file:" + driver(dir, driver, packages)
				+ " -Dcom.syvilia.sct.simulation.ui.driver.result=" + result);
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
	private static Path driver(Path dir, String driver, String... packages) throws IOException {
		Path classes = Paths.get(SimulationLaunchIT.class.getResource("/" + driver).getPath()).getParent();
		Path jar = dir.resolve(driver + ".jar");
		try (InputStream manifest = Files.newInputStream(classes.resolve(driver + "/META-INF/MANIFEST.MF"));
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest(manifest))) {
			add(out, "plugin.xml", classes.resolve(driver + "/plugin.xml"));
			for (String driverPackage : packages) {
				try (Stream<Path> driverClasses = Files.list(classes.resolve(driverPackage))) {
					for (Path driverClass : (Iterable<Path>) driverClasses::iterator) {
						add(out, driverPackage + "/" + driverClass.getFileName(), driverClass);
					}
				}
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
