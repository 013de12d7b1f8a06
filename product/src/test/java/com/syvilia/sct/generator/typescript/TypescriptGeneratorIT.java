package com.syvilia.sct.generator.typescript;

import static com.syvilia.sct.generator.application.Scc.ROOT;
import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc;
import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the TypeScript generator: a user generates the statechart Machine (src/test/resources/cproject)
 * three ways with <code>./scc</code> (tsproject/ts.sgen: plain, with the event queue, as an Angular service),
 * compiles each with tsc and runs the plain and event-queue machines with node from a script of his own
 * (src/test/resources/typescript/machine.js); the Angular output compiles against @angular/core and rxjs.
 * TypeScript, Angular and rxjs come from npm, installed once into target/npm. invalid.sgen gives the
 * GeneratorFeatures a value of the wrong type, which is reported.
 */
class TypescriptGeneratorIT {

	/**
	 * Kept outside the temporary workspace so that npm installs once and later runs reuse it.
	 */
	private static final Path NPM = ROOT.resolve("product/target/npm");

	@TempDir
	static Path workspace;

	static Path project;

	@BeforeAll
	static void setUp() throws IOException, InterruptedException {
		project = copy("/tsproject/", workspace.resolve("tstest"), ".project", "ts.sgen", "invalid.sgen");
		copy("/cproject/", project, "Machine.sct");
		copy("/typescript/", workspace, "machine.js");
		// The presence of @angular/core stands for the whole install: once it is there, npm is not
		// run again.
		if (!Files.isDirectory(NPM.resolve("node_modules/@angular/core"))) {
			Files.createDirectories(NPM);
			Result npm = run(workspace, List.of("npm", "install", "--no-audit", "--no-fund", "--prefix", NPM.toString(), "typescript@5", "@angular/core@21", "rxjs@7"));
			assertEquals(0, npm.exitCode(), npm::output);
		}
		// Node and tsc look for node_modules in the importing file's folder and its parents, so
		// this link at the workspace root lets every compiled folder below it find TypeScript,
		// Angular and rxjs.
		Files.createSymbolicLink(workspace.resolve("node_modules"), NPM.resolve("node_modules"));
	}

	static Result scc(String sgen) throws IOException, InterruptedException {
		// The generator model and the statechart go as one comma-separated argument, both relative
		// to the workspace.
		return Scc.scc(workspace, "tstest/" + sgen + ",tstest/Machine.sct");
	}

	/**
	 * Compiles the TypeScript files of the folders into the output folder.
	 */
	static void assertCompiles(String out, String... folders) throws IOException, InterruptedException {
		// Decorators are used by the Angular output. CommonJS lets machine.js load the result with
		// node. --skipLibCheck leaves the libraries' .d.ts files unchecked.
		List<String> command = new ArrayList<>(List.of(NPM.resolve("node_modules/.bin/tsc").toString(), "--experimentalDecorators", "--target", "ES2022",
				"--module", "commonjs", "--moduleResolution", "node", "--skipLibCheck", "--outDir", workspace.resolve(out).toString()));
		for (String folder : folders) {
			try (var files = Files.list(project.resolve(folder))) {
				// Files.list is not recursive, so only the .ts files directly in each folder are
				// compiled.
				files.filter(file -> file.toString().endsWith(".ts")).forEach(file -> command.add(file.toString()));
			}
		}
		Result tsc = run(workspace, command);
		assertEquals(0, tsc.exitCode(), tsc::output);
	}

	static void assertRuns(String module, String... arguments) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of("node", workspace.resolve("machine.js").toString(), workspace.resolve(module).toString()));
		command.addAll(List.of(arguments));
		Result node = run(workspace, command);
		assertEquals(0, node.exitCode(), node::output);
		assertTrue(node.output().contains("OK"), node::output);
	}

	@Test
	void generatedStateMachinesCompileAndRun() throws IOException, InterruptedException {
		Result result = scc("ts.sgen");
		assertEquals(0, result.exitCode(), result::output);
		for (String file : new String[] { "plain/MachineStatemachine.ts", "plain/statemachine.interface.ts", "queue/MachineStatemachine.ts",
				"queuelib/eventQueue.ts", "ng/MachineStatemachine.ts", "nglib/scevent.decorator.ts", "nglib/statemachineEventHandler.service.ts" }) {
			assertTrue(Files.isRegularFile(project.resolve(file)), file + " is not generated");
		}
		// With one folder, tsc writes the output flat: plainjs/MachineStatemachine.js.
		assertCompiles("plainjs", "plain");
		assertRuns("plainjs/MachineStatemachine.js");
		// With two folders, tsc keeps their common root, so the output goes under queuejs/queue
		// and queuejs/queuelib.
		assertCompiles("queuejs", "queue", "queuelib");
		assertRuns("queuejs/queue/MachineStatemachine.js", "queue");
		assertCompiles("ngjs", "ng", "nglib");
	}

	@Test
	void aValueOfTheWrongTypeIsReported() throws IOException, InterruptedException {
		Result result = scc("invalid.sgen");
		assertNotEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("The value of parameter 'useEventQueue' must be of type boolean."), result::output);
	}
}
