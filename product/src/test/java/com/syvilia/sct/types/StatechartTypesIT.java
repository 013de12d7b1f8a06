package com.syvilia.sct.types;

import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc;
import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of statechart types (J20): in the project duo (src/test/resources/duoproject) the statechart Plant
 * imports Valve.sct and has a variable of the type Valve, which it enters and runs, whose events it raises, whose
 * variables (also of its named interface ctrl) it reads and writes (also with ++ and --) and whose state it asks for.
 * <code>./scc</code> generates both with create::python and with create::cpp11; a driver of each
 * (src/test/resources/duo) gives Plant a Valve and runs them with python3 and, compiled with g++, as C++.
 */
class StatechartTypesIT {

	/**
	 * Static, so one folder is shared by both tests and filled once in setUp.
	 */
	@TempDir
	static Path workspace;

	static Path project;

	@BeforeAll
	static void setUp() throws IOException {
		// Typo.sct and typo.sgen serve only the misspelling test; the other files are for the
		// generation test.
		project = copy("/duoproject/", workspace.resolve("duo"), ".project", "Valve.sct", "Plant.sct", "Typo.sct", "py.sgen",
				"cpp.sgen", "typo.sgen");
		// The drivers go to the folder root, the working directory they are run from.
		copy("/duo/", workspace, "plant_main.py", "plant_main.cpp");
	}

	/**
	 * Both exit code 0 and "OK" are required; the output is only built as a message when a check
	 * fails.
	 */
	static void assertOk(Result result) {
		assertEquals(0, result.exitCode(), result::output);
		assertTrue(result.output().contains("OK"), result::output);
	}

	@Test
	void theOuterMachineDrivesTheInnerOneInPythonAndCpp() throws IOException, InterruptedException {
		Result result = Scc.scc(workspace, "duo/py.sgen,duo/Valve.sct,duo/Plant.sct");
		assertEquals(0, result.exitCode(), result::output);
		// The driver gets the folder that py.sgen generates into as its argument.
		assertOk(run(workspace, List.of("python3", "plant_main.py", project.resolve("py").toString())));

		result = Scc.scc(workspace, "duo/cpp.sgen,duo/Valve.sct,duo/Plant.sct");
		assertEquals(0, result.exitCode(), result::output);
		String program = workspace.resolve("plant").toString();
		Path cpp = project.resolve("cpp");
		// -Werror turns any warning in the generated C++ into a failed build.
		assertEquals(0, run(workspace, List.of("g++", "-std=c++11", "-Wall", "-Werror", "-I" + cpp, "-o", program, "plant_main.cpp",
				cpp.resolve("Valve.cpp").toString(), cpp.resolve("Plant.cpp").toString())).exitCode());
		assertOk(run(workspace, List.of(program)));
	}

	@Test
	void aMisspeltStatechartTypeIsReported() throws IOException, InterruptedException {
		Result result = Scc.scc(workspace, "duo/typo.sgen,duo/Valve.sct,duo/Typo.sct");
		assertNotEquals(0, result.exitCode(), result::output);
		// Typo.sct names its type Valv, which cannot be resolved against Valve.sct.
		assertTrue(result.output().contains("Couldn't resolve reference to Type 'Valv'."), result::output);
	}
}
