package com.syvilia.sct.generator.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The ITs' runs of <code>./scc</code> (on the product the build assembled in <code>package</code>; the ITs
 * run in <code>integration-test</code>, see product/pom.xml) and of the programs that build and run what it
 * generated, as processes, on copies of the projects of src/test/resources.
 */
public class Scc {

	/**
	 * Without the property scc.root, the product is looked for one folder above the test's working
	 * directory. The path is made absolute so it still holds when a process runs in another
	 * directory.
	 */
	public static final Path ROOT = Paths.get(System.getProperty("scc.root", "..")).toAbsolutePath().normalize();

	/**
	 * The exit code and the output of a run.
	 */
	public record Result(int exitCode, String output) {
	}

	/**
	 * Copies the files of the resource folder (e.g. "/cproject/"; a file may be in a folder of it) into the
	 * folder.
	 */
	public static Path copy(String resources, Path folder, String... files) throws IOException {
		for (String file : files) {
			// Creates the folder itself and any subfolder in a file name; for example, "gen/a.c"
			// needs folder/gen.
			Files.createDirectories(folder.resolve(file).getParent());
			// A missing resource gives a null stream, which Files.copy rejects. An existing target
			// file also fails the copy, since nothing is replaced.
			try (InputStream in = Scc.class.getResourceAsStream(resources + file)) {
				Files.copy(in, folder.resolve(file));
			}
		}
		return folder;
	}

	/**
	 * Runs the command in the directory; fails unless it ends in time.
	 */
	public static Result run(Path directory, List<String> command) throws IOException, InterruptedException {
		// Standard error goes into the same output, so messages and errors are read together from
		// one pipe.
		Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
		// Reading to the end before waiting keeps a full pipe from stalling the process.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(300, TimeUnit.SECONDS), command.get(0) + " did not end");
		return new Result(process.exitValue(), output);
	}

	/**
	 * Runs <code>./scc -d &lt;workspace&gt; -m &lt;models&gt;</code> and the further arguments in the workspace.
	 */
	public static Result scc(Path workspace, String models, String... arguments) throws IOException, InterruptedException {
		// Model paths are relative to the workspace, which is both the base directory and the
		// working directory.
		List<String> command = new ArrayList<>(List.of(ROOT.resolve("scc").toString(), "-d", workspace.toString(), "-m", models));
		command.addAll(List.of(arguments));
		return run(workspace, command);
	}
}
