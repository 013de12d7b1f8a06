package com.syvilia.sct.domain.c;

import static com.syvilia.sct.generator.application.Scc.ROOT;
import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static com.syvilia.sct.generator.application.Scc.scc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * J11, the C/C++ domain: a project (src/test/resources/cdomainproject) with a header (struct, enum,
 * function, #define) and a statechart of the domain that imports it. SCC refuses the statechart at the
 * licence gate. Behind the gate, in the host the domain runs in (the workbench's bundles, which hold its
 * simulation, with the application {@link com.syvilia.sct.domain.c.host.BehindTheGate} as a bundle of its own): the header loads as
 * types, the statechart validates, create::cpp11 generates it, whose C++ g++ compiles and runs against
 * the header, and the simulation sets the struct's fields and reads the #define.
 */
class CDomainIT {

	private static final Path PRODUCT = ROOT.resolve("product/target/ide");

	@TempDir
	Path workspace;

	Path project;

	@BeforeEach
	void copyProject() throws IOException {
		project = copy("/cdomainproject/", workspace.resolve("ctest"), ".project", "sensor.h", "Sensor.sct", "cpp.sgen");
	}

	@Test
	void aStatechartOfTheDomainIsRefusedWithoutLicence() throws Exception {
		Result scc = scc(workspace, "ctest/cpp.sgen,ctest/Sensor.sct");
		assertNotEquals(0, scc.exitCode(), scc.output());
		assertTrue(scc.output().contains("'Sensor' has errors: No valid license found!"), scc.output());
	}

	@Test
	void behindTheGateTheHeadersTypesAreGeneratedAndSimulated() throws Exception {
		Path area = workspace.resolve("configuration");
		Files.createDirectories(area);
		Path bundle = hostBundle(workspace.resolve("host.jar"));
		Files.writeString(area.resolve("config.ini"), Files.readString(PRODUCT.resolve("configuration/config.ini"))
				.replaceFirst("osgi.bundles=", "osgi.bundles=reference:file:" + bundle + ","));
		Result host = run(workspace, List.of("java", "-Dosgi.framework=file:" + jar("org.eclipse.osgi-"), "-jar", jar("org.eclipse.equinox.launcher-").toString(),
				"-configuration", area.toString(), "-application", "com.syvilia.sct.domain.c.host.behindTheGate", "-d", workspace.toString(), "-m",
				"ctest/cpp.sgen,ctest/Sensor.sct"));
		assertEquals(0, host.exitCode(), host.output());
		String output = host.output();
		assertTrue(output.contains("behind the gate: header: [ComplexType Reading, EnumerationType SensorMode, Operation sensor_scale, Package sensor, "
				+ "Property SENSOR_H, Property THRESHOLD]"), output);
		assertTrue(output.contains("behind the gate: errors: []"), output);
		assertTrue(output.contains("behind the gate: limit: 42"), output);
		assertTrue(output.contains("behind the gate: active: [Failed]"), output);
		assertTrue(output.contains("behind the gate: reading: [value=50, count=1, mode=FAILED]"), output);
		assertTrue(output.contains("behind the gate: exception: null"), output);

		Path gen = project.resolve("gen");
		assertTrue(Files.readString(gen.resolve("Sensor.h")).contains("#include \"../sensor.h\""));
		Files.writeString(gen.resolve("main.cpp"), String.join("\n",
				"#include \"Sensor.h\"",
				"int main() {",
				"	Sensor sensor;",
				"	sensor.enter();",
				"	sensor.raiseMeasure(50);",
				"	sensor.runCycle();",
				"	sensor.runCycle();",
				"	Reading reading = sensor.getReading();",
				"	return sensor.isStateActive(Sensor::State::main_region_Failed) && reading.value == 50 && reading.mode == FAILED",
				"		&& sensor.getLimit() == THRESHOLD ? 0 : 1;",
				"}", ""));
		List<String> compile = new ArrayList<>(List.of("g++", "-std=c++11", "-I", gen.toString(), "-o", "sensor"));
		try (var sources = Files.list(gen)) {
			sources.filter(file -> file.toString().endsWith(".cpp")).forEach(file -> compile.add(file.toString()));
		}
		Result gpp = run(gen, compile);
		assertEquals(0, gpp.exitCode(), gpp.output());
		assertEquals(0, run(gen, List.of(gen.resolve("sensor").toString())).exitCode());
	}

	private static Path jar(String prefix) throws IOException {
		try (var plugins = Files.list(PRODUCT.resolve("plugins"))) {
			return plugins.filter(file -> file.getFileName().toString().startsWith(prefix)).findFirst().get();
		}
	}

	/**
	 * The application's bundle: its classes with a manifest and the plugin.xml that names it.
	 */
	private static Path hostBundle(Path jar) throws IOException {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", "com.syvilia.sct.domain.c.host;singleton:=true");
		attributes.putValue("Bundle-Version", "1.0.0");
		attributes.putValue("Require-Bundle", "com.syvilia.sct.generator.application,com.syvilia.sct.generator.core,com.syvilia.sct.domain,"
				+ "com.syvilia.base.types,com.syvilia.sct.model.sgraph,com.syvilia.sct.model.sgen,com.syvilia.sct.model.sruntime,"
				+ "com.syvilia.sct.simulation.core,com.google.inject,org.eclipse.emf.common,org.eclipse.emf.ecore,org.eclipse.equinox.app,"
				+ "org.eclipse.core.runtime");
		Path classes = Paths.get(CDomainIT.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest); var files = Files.walk(classes.resolve("com/syvilia/sct/domain/c/host"))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(file).toString()));
				Files.copy(file, out);
			}
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin><extension id=\"behindTheGate\" "
					+ "point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.syvilia.sct.domain.c.host.BehindTheGate\"/>"
					+ "</application></extension></plugin>").getBytes(StandardCharsets.UTF_8));
		}
		return jar;
	}
}
