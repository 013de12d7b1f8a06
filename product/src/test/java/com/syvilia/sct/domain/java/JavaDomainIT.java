package com.syvilia.sct.domain.java;

import static com.syvilia.sct.generator.application.Scc.ROOT;
import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.scc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * J12, the Java domain, on a Java project (javatest: the class demo.Counter, compiled into bin/) whose
 * statechart Tally imports the class, holds an instance of it and calls its methods. Through SCC the
 * domain needs the professional licence, which the licence server's stand-in never grants. Behind the
 * gate, the product's bundles are started in this JVM and {@link JavaDomainRun} runs in them.
 */
class JavaDomainIT {

	@TempDir
	Path workspace;

	@Test
	void aStatechartOfTheDomainIsRefusedWithoutLicence() throws Exception {
		Path project = copyProject();
		Result scc = scc(workspace, "javatest/java.sgen,javatest/Tally.sct");
		assertNotEquals(0, scc.exitCode(), scc.output());
		assertTrue(scc.output().contains("'Tally' has errors: No valid license found!"), scc.output());
		assertFalse(Files.exists(project.resolve("gen")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void behindTheGateTheClassIsTypesAndTheSimulationCallsIt() throws Exception {
		Path project = copyProject();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", project.resolve("bin").toString(),
				project.resolve("src/demo/Counter.java").toString()));
		Map<String, Object> report = (Map<String, Object>) runInProduct(workspace.toString());
		// the class as a type: its constructor, its instance and static methods, its field
		assertEquals(List.of("new static", "increment", "twice static", "count"), report.get("features"));
		// the statechart validates but for the licence gate
		assertEquals(List.of("No valid license found! Click <a>here</a> for more information."), report.get("errors"));
		// after two inc: c = Counter.new(), c.increment() twice, count read from the field c.count, doubled = Counter.twice(count)
		assertEquals(List.of(2L, 4L), report.get("values"));
		assertEquals("null", report.get("exception"));
	}

	private Path copyProject() throws Exception {
		return copy("/javaproject/", workspace.resolve("javatest"), ".project", ".classpath", "java.sgen", "Tally.sct", "src/demo/Counter.java");
	}

	/**
	 * Starts the product's bundles (product/target/product, as config.ini lists them) in this JVM with
	 * the workspace as instance area, adds a bundle that holds {@link JavaDomainRun} and calls its run
	 * method there.
	 */
	private Object runInProduct(String argument) throws Exception {
		Path product = ROOT.resolve("product/target/product");
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(product.resolve("configuration/config.ini"))) {
			config.load(in);
		}
		Path bundle = Files.createDirectories(workspace.resolve(".run/bundle/META-INF"));
		Files.writeString(bundle.resolve("MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.syvilia.sct.domain.java.run\nBundle-Version: 1.0.0\n"
				+ "Require-Bundle: com.syvilia.sct.generator.application,com.syvilia.sct.domain,com.syvilia.sct.domain.generic,"
				+ "com.syvilia.sct.model.stext,com.syvilia.sct.model.sruntime,com.syvilia.sct.simulation.core,com.syvilia.base.types,"
				+ "org.eclipse.emf.ecore,org.eclipse.xtext,com.google.inject\n");
		Path classes = Paths.get(JavaDomainRun.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/syvilia/sct/domain/java");
		Path target = Files.createDirectories(bundle.getParent().resolve("com/syvilia/sct/domain/java"));
		try (DirectoryStream<Path> files = Files.newDirectoryStream(classes, "JavaDomainRun*.class")) {
			for (Path file : files) {
				Files.copy(file, target.resolve(file.getFileName()));
			}
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.install.area", product.toUri().toString());
		properties.put("osgi.syspath", product.resolve("plugins").toString());
		properties.put("osgi.configuration.area", workspace.resolve(".run/configuration").toUri().toString());
		properties.put("osgi.instance.area", workspace.toUri().toString());
		properties.put("osgi.bundles", config.getProperty("osgi.bundles") + ",reference:file:" + bundle.getParent());
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		try {
			for (Bundle b : context.getBundles()) {
				if ("com.syvilia.sct.domain.java.run".equals(b.getSymbolicName())) {
					return b.loadClass(JavaDomainRun.class.getName()).getMethod("run", String.class).invoke(null, argument);
				}
			}
			throw new IllegalStateException("The bundle of JavaDomainRun is not installed");
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
