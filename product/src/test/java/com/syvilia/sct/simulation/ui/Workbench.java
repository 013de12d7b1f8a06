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

/**
 * The workbench tests' run: <code>./ide</code> under Xvfb on a workspace folder, with a user of the test's
 * own, a driver bundle (a folder of src/test/resources with its manifest and plugin.xml, whose startup
 * extension names a {@link com.syvilia.sct.simulation.ui.driver.WorkbenchDriver}) added to the workbench's
 * bundles.
 */
public class Workbench {

	private static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	/**
	 * A workspace folder in the folder with the project of that name: the files of the resource folder.
	 */
	public static Path workspace(Path dir, String project, String resources, String... files) throws IOException {
		Path workspace = dir.resolve("workspace");
		Files.createDirectories(workspace.resolve(project));
		for (String file : files) {
			try (InputStream in = Workbench.class.getResourceAsStream(resources + file)) {
				Files.copy(in, workspace.resolve(project).resolve(file));
			}
		}
		return workspace;
	}

	/**
	 * Runs the workbench with the driver (its resource folder and the packages of its classes) until it
	 * closes, and checks that it ended well and the driver wrote "OK".
	 */
	public static void run(Path dir, Path workspace, String driver, String... packages) throws Exception {
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(ROOT.resolve("product/target/ide/configuration/config.ini"))) {
			config.load(in);
		}
		Path result = dir.resolve("result");
		ProcessBuilder ide = new ProcessBuilder("xvfb-run", "-a", ROOT.resolve("ide").toString(), workspace.toString()).redirectErrorStream(true);
		// the workbench's bundles and the driver (Equinox takes system properties before config.ini's)
		ide.environment().put("JAVA_TOOL_OPTIONS", "-Dosgi.bundles=" + config.getProperty("osgi.bundles") + ",reference:file:"
				+ jar(dir, driver, packages) + " -Dcom.syvilia.sct.simulation.ui.driver.result=" + result);
		Process process = ide.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(300, TimeUnit.SECONDS), output);
		assertEquals(0, process.exitValue(), output);
		assertTrue(Files.exists(result), output);
		assertEquals("OK", Files.readString(result), output);
	}

	/**
	 * The driver's bundle: its manifest and plugin.xml with the classes of the packages.
	 */
	private static Path jar(Path dir, String driver, String... packages) throws IOException {
		Path classes = Paths.get(Workbench.class.getResource("/" + driver).getPath()).getParent();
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
