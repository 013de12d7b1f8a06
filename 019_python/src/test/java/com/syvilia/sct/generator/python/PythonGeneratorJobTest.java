package com.syvilia.sct.generator.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Module;
import com.google.inject.name.Names;
import com.syvilia.sct.generator.core.execution.GeneratorExecutorLookup;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.genmodel.SGenStandaloneSetup;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.stext.STextStandaloneSetup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job of the Python generator (J2): a user generates Python code from the project pytest
 * (src/test/resources/project: the cycle-based statechart Counter, the event-driven statechart Toggle
 * and their generator models) and runs it with python3.
 * <ul>
 * <li>full.sgen: base package machines, library package sclib, out event getters and observables, the
 * default timer, the runtime template and the packaging files;</li>
 * <li>plain.sgen: no base package, no observables, neither timer nor packaging files;</li>
 * <li>invalid.sgen: a base package with a Python keyword, which the generator's feature value provider
 * rejects.</li>
 * </ul>
 * The models are generated as SCC generates them ({@link #scc}); driver.py then imports the generated
 * modules and drives the state machines.
 */
class PythonGeneratorJobTest {

	private static final String PROJECT = "pytest";
	private static final String[] PROJECT_FILES = { ".project", "Counter.sct", "Toggle.sct", "full.sgen", "plain.sgen", "invalid.sgen" };

	@TempDir
	static Path workspace;

	static Path project;

	static Path driver;

	@BeforeAll
	static void setUp() throws IOException {
		SGenStandaloneSetup.doSetup();
		STextStandaloneSetup.doSetup();
		project = workspace.resolve(PROJECT);
		Files.createDirectories(project);
		for (String file : PROJECT_FILES) {
			copy("/project/" + file, project.resolve(file));
		}
		driver = workspace.resolve("driver.py");
		copy("/driver.py", driver);
	}

	private static void copy(String resource, Path target) throws IOException {
		try (InputStream in = PythonGeneratorJobTest.class.getResourceAsStream(resource)) {
			Files.copy(in, target);
		}
	}

	/**
	 * The exit code and the output of a run.
	 */
	record Result(int exitCode, String output) {
	}

	/**
	 * Generates the generator model of the project with its statecharts as SCC does: the files are
	 * loaded into one resource set, the generator model is validated (its errors are reported and fail
	 * the run), and the generator executor lookup generates it with the workspace as the base directory.
	 * Exit code 0 on success, 1 on failure.
	 * <p>
	 * For now this runs SCC's Java entry point in the test's JVM. Through SCC, its body becomes the process
	 * <code>./scc -d &lt;workspace&gt; -m pytest/&lt;sgen&gt;,pytest/Counter.sct,pytest/Toggle.sct</code>
	 * (from the repository root), with its exit code and output as the result; the callers stay as they
	 * are. <code>./scc</code> starts the product that the build assembles after this module, so the test
	 * then runs where the product is built (product/src/test).
	 */
	static Result scc(String sgen) {
		List<String> output = new ArrayList<>();
		ResourceSet resourceSet = new ResourceSetImpl();
		for (String file : new String[] { "Counter.sct", "Toggle.sct" }) {
			resourceSet.getResource(URI.createFileURI(project.resolve(file).toString()), true);
		}
		Resource resource = resourceSet.getResource(URI.createFileURI(project.resolve(sgen).toString()), true);
		GeneratorModel model = (GeneratorModel) resource.getContents().get(0);
		boolean valid = true;
		for (Diagnostic diagnostic : Diagnostician.INSTANCE.validate(model).getChildren()) {
			if (diagnostic.getSeverity() == Diagnostic.ERROR) {
				output.add("ERROR: " + diagnostic.getMessage());
				valid = false;
			}
		}
		if (!valid) {
			return new Result(1, String.join("\n", output));
		}
		IStatus status = new GeneratorExecutorLookup() {
			@Override
			protected Module getContextModule() {
				return binder -> {
					binder.bind(String.class).annotatedWith(Names.named(ISCTFileSystemAccess.BASE_DIR)).toInstance(workspace.toString());
				};
			}
		}.execute(model);
		for (IStatus child : status.getChildren()) {
			output.add((child.isOK() ? "" : "ERROR: ") + child.getMessage());
			if (child.getException() != null) {
				output.add(child.getException().toString());
			}
		}
		output.add(status.getMessage());
		return new Result(status.isOK() ? 0 : 1, String.join("\n", output));
	}

	/**
	 * Runs driver.py with python3 as a process.
	 */
	static Result python(String... arguments) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of("python3", driver.toString()));
		command.addAll(List.of(arguments));
		Process process = new ProcessBuilder(command).directory(workspace.toFile()).redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "python3 did not end");
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(process.exitValue(), output);
	}

	private static void assertRuns(String... arguments) throws IOException, InterruptedException {
		Result result = python(arguments);
		assertEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("OK"), result::output);
	}

	private static void assertGenerated(String sgen) {
		Result result = scc(sgen);
		assertEquals(0, result.exitCode(), result::output);
	}

	@Test
	void withBasePackageDefaultTimerAndPackaging() throws IOException, InterruptedException {
		assertGenerated("full.sgen");
		Path out = project.resolve("gen-full");
		for (String file : new String[] { "machines/__init__.py", "machines/Counter.py", "machines/Toggle.py", "machines/setup.py",
				"machines/MANIFEST.in", "machines/LICENSE.txt", "machines/README.rst", "sclib/__init__.py", "sclib/rx.py",
				"sclib/timer/__init__.py", "sclib/timer/sct_timer.py", "machines/counter_runtime_service.py" }) {
			assertTrue(Files.isRegularFile(out.resolve(file)), file + " is not generated");
		}
		assertTrue(Files.readString(out.resolve("machines/LICENSE.txt")).contains("choosealicense"));
		assertTrue(Files.readString(out.resolve("machines/setup.py")).contains("author = 'Job Test'"));

		assertRuns(out.toString(), "machines", "counter");
		assertRuns(out.toString(), "machines", "counter-default-timer", "sclib");
		assertRuns(out.toString(), "machines", "counter-runtime-service");
		assertRuns(out.toString(), "machines", "toggle");
	}

	@Test
	void withoutBasePackageTimerAndPackaging() throws IOException, InterruptedException {
		assertGenerated("plain.sgen");
		Path out = project.resolve("gen-plain");
		assertTrue(Files.isRegularFile(out.resolve("Counter.py")));
		assertTrue(Files.isRegularFile(out.resolve("Toggle.py")));
		for (String file : new String[] { "setup.py", "README.rst", "syvilia/rx.py", "syvilia/timer/sct_timer.py",
				"counter_runtime_service.py" }) {
			assertFalse(Files.exists(out.resolve(file)), file + " is generated");
		}
		assertFalse(Files.readString(out.resolve("Counter.py")).contains("Observable"));

		assertRuns(out.toString(), "", "counter");
		assertRuns(out.toString(), "", "toggle");
	}

	@Test
	void aPythonKeywordInTheBasePackageIsReported() {
		Result result = scc("invalid.sgen");
		assertNotEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("Python keyword '.class.' is not allowed in package names."), result::output);
		assertFalse(Files.exists(project.resolve("gen-invalid")));
	}
}
