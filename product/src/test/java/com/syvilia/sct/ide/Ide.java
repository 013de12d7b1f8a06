package com.syvilia.sct.ide;

import static com.syvilia.sct.generator.application.Scc.ROOT;
import static com.syvilia.sct.generator.application.Scc.copy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import com.syvilia.sct.ide.driver.WorkbenchDriver;

/**
 * The workbench tests' run of <code>./ide</code>: under Xvfb on a workspace folder, with a driver bundle
 * added to the workbench's bundles, a user that works the UI and writes its result (see
 * {@link WorkbenchDriver}).
 */
public class Ide {

	/**
	 * A workspace folder in the folder with the project of that name: the files of the resource folder.
	 */
	public static Path workspace(Path dir, String project, String resources, String... files) throws IOException {
		// copy gives the project folder; its parent is the workspace folder that ./ide opens.
		return copy(resources, dir.resolve("workspace").resolve(project), files).getParent();
	}

	/**
	 * Runs the workbench with the driver's bundle (its manifest and plugin.xml from the folder of
	 * src/test/resources, its classes those of its package and of {@link WorkbenchDriver}'s) and fails
	 * with the workbench's output unless it ends in time and the driver wrote "OK".
	 */
	public static void run(Path dir, Path workspace, String folder, Class<? extends WorkbenchDriver> driver) throws Exception {
		Properties config = new Properties();
		// The osgi.bundles system property set below takes the place of config.ini's, so its list
		// is repeated in full and the driver is added to the end.
		try (InputStream in = Files.newInputStream(ROOT.resolve("product/target/ide/configuration/config.ini"))) {
			config.load(in);
		}
		Path result = dir.resolve("result");
		Path log = dir.resolve("ide.log");
		// -a makes xvfb-run pick a free display number. Output and errors both go to ide.log,
		// which is read once the run has ended.
		ProcessBuilder ide = new ProcessBuilder("xvfb-run", "-a", ROOT.resolve("ide").toString(), workspace.toString()).redirectErrorStream(true)
				.redirectOutput(log.toFile());
		// the workbench's bundles and the driver (Equinox takes system properties before config.ini's)
		ide.environment().put("JAVA_TOOL_OPTIONS", "-Dosgi.bundles=" + config.getProperty("osgi.bundles") + ",reference:file:"
				+ jar(dir, folder, driver) + " -D" + WorkbenchDriver.RESULT + "=" + result);
		Process process = ide.start();
		// If the run outlives 300 s, xvfb-run's children (Xvfb and the workbench) are killed
		// before xvfb-run itself, while they can still be found as its descendants.
		boolean ended = process.waitFor(300, TimeUnit.SECONDS);
		if (!ended) {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
		String output = Files.readString(log);
		assertTrue(ended, output);
		// This is only reached once the process has ended, because a timeout already fails the
		// assertion above.
		assertEquals(0, process.exitValue(), output);
		assertTrue(Files.exists(result), output);
		assertEquals("OK", Files.readString(result), output);
	}

	private static Path jar(Path dir, String folder, Class<?> driver) throws IOException {
		// The resource folder is found as a file on the test classpath, and its parent is the
		// classes root. That root also holds the compiled packages copied below.
		Path classes = Paths.get(Ide.class.getResource("/" + folder).getPath()).getParent();
		Path jar = dir.resolve(folder + ".jar");
		try (InputStream manifest = Files.newInputStream(classes.resolve(folder + "/META-INF/MANIFEST.MF"));
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest(manifest))) {
			add(out, "plugin.xml", classes.resolve(folder + "/plugin.xml"));
			// Only files directly in each package folder are copied. Nested classes
			// (Outer$Inner.class) sit there too; subpackages are left out.
			for (Class<?> type : new Class<?>[] { driver, WorkbenchDriver.class }) {
				String path = type.getPackageName().replace('.', '/');
				try (Stream<Path> files = Files.list(classes.resolve(path))) {
					for (Path file : (Iterable<Path>) files::iterator) {
						add(out, path + "/" + file.getFileName(), file);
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
