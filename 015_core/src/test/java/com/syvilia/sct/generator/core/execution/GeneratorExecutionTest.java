package com.syvilia.sct.generator.core.execution;

import static com.syvilia.sct.generator.core.library.impl.CoreLibraryDefaultFeatureValueProvider.MSG_EMPTY_FOLDER;
import static com.syvilia.sct.generator.core.library.impl.CoreLibraryDefaultFeatureValueProvider.MSG_EMPTY_TARGET_PROJECT;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_MISSING_PARAMETER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Module;
import com.google.inject.name.Names;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.genmodel.SGenStandaloneSetup;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.STextStandaloneSetup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generator models of the test generators (src/test/resources/plugin.xml) run as SCC runs them: the
 * statechart models/Light.sct and the .sgen file lie in the project folder light of a workspace (a
 * temporary folder, SCC's base directory); both are loaded into one resource set, the model is
 * validated, and the generator executor lookup generates it.
 */
class GeneratorExecutionTest {

	/**
	 * Each test gets a fresh folder as workspace and base directory. Files of one test never meet
	 * the next, and copy's Files.copy finds no file in its way.
	 */
	@TempDir
	Path workspace;

	private ResourceSet resourceSet;

	/**
	 * The standalone setups register the SGen and SText languages once, so that the resource sets
	 * can load .sgen and .sct files.
	 */
	@BeforeAll
	static void setUp() {
		SGenStandaloneSetup.doSetup();
		STextStandaloneSetup.doSetup();
	}

	@BeforeEach
	void clear() {
		// A new resource set keeps models of earlier tests from resolving. The recorders' lists
		// are static, so without clearing, a test would see earlier runs.
		resourceSet = new ResourceSetImpl();
		RecordingSGraphGenerator.GENERATED.clear();
		RecordingFlowGenerator.GENERATED.clear();
	}

	/**
	 * Copies the statechart and the model into the folder (with a .project file if it is a project) and
	 * loads them.
	 */
	private GeneratorModel load(String sgen, Path folder, boolean project) throws IOException {
		Files.createDirectories(folder);
		if (project) {
			// This file makes the folder a project. Without it the target project has no default,
			// as outsideAProjectTheTargetProjectMustBeNamed checks.
			Files.writeString(folder.resolve(".project"), "<projectDescription><name>" + folder.getFileName() + "</name></projectDescription>");
		}
		copy("Light.sct", folder);
		copy(sgen, folder);
		// The statechart goes first into the same resource set, so that the model's entry finds it
		// there.
		resourceSet.getResource(URI.createFileURI(folder.resolve("Light.sct").toString()), true);
		return (GeneratorModel) resourceSet.getResource(URI.createFileURI(folder.resolve(sgen).toString()), true).getContents().get(0);
	}

	private static void copy(String name, Path folder) throws IOException {
		// A missing resource gives a null stream, and Files.copy throws on it. Files.copy also
		// throws if the file already exists, so load each folder once per test.
		try (InputStream in = GeneratorExecutionTest.class.getResourceAsStream("/models/" + name)) {
			Files.copy(in, folder.resolve(name));
		}
	}

	private static List<String> errors(GeneratorModel model) {
		// Only errors of the direct children are kept; warnings and infos are dropped, so [] means
		// valid.
		return Diagnostician.INSTANCE.validate(model).getChildren().stream().filter(d -> d.getSeverity() == Diagnostic.ERROR)
				.map(Diagnostic::getMessage).collect(Collectors.toList());
	}

	/**
	 * SCC's lookup: the workspace as the base directory.
	 */
	private IStatus execute(GeneratorModel model) {
		// Binds the workspace path under BASE_DIR, the way SCC passes its base directory.
		return new GeneratorExecutorLookup() {
			@Override
			protected Module getContextModule() {
				return binder -> binder.bind(String.class).annotatedWith(Names.named(ISCTFileSystemAccess.BASE_DIR)).toInstance(workspace.toString());
			}
		}.execute(model);
	}

	private static String read(Path file) throws IOException {
		return Files.readString(file);
	}

	@Nested
	class Execution {

		@Test
		void aModelGeneratesItsStatechartWithTheGeneratorItNames() throws IOException {
			GeneratorModel model = load("Named.sgen", workspace.resolve("light"), true);
			assertEquals(List.of(), errors(model));
			Statechart light = (Statechart) model.getEntries().get(0).getElementRef();
			assertEquals("Light", light.getName());

			IStatus status = execute(model);
			// The message is only read if the assertion fails.
			assertTrue(status.isOK(), status::getMessage);
			assertEquals(List.of(light), RecordingSGraphGenerator.GENERATED);
			assertEquals(List.of(), RecordingFlowGenerator.GENERATED);
		}

		@Test
		void anExecutionFlowGeneratorIsGivenTheFlowOfTheStatechart() throws IOException {
			GeneratorModel model = load("Silent.sgen", workspace.resolve("light"), true);
			assertEquals(List.of(), errors(model));

			assertTrue(execute(model).isOK());
			assertEquals(1, RecordingFlowGenerator.GENERATED.size());
			assertEquals("Light", RecordingFlowGenerator.GENERATED.get(0).getName());
			// The flow keeps the entry's statechart itself as its source element.
			assertSame(model.getEntries().get(0).getElementRef(), RecordingFlowGenerator.GENERATED.get(0).getSourceElement());
			assertEquals(List.of(), RecordingSGraphGenerator.GENERATED);
		}

		@Test
		void anEntryThatFailsIsReportedAndTheOthersAreGenerated() throws IOException {
			GeneratorModel model = load("Unresolved.sgen", workspace.resolve("light"), true);

			IStatus status = execute(model);
			assertEquals(IStatus.ERROR, status.getSeverity());
			// The unresolved entry gives the error status, yet the other entry's flow is still
			// generated.
			assertEquals("The statechart of the entry cannot be resolved.", status.getMessage());
			assertEquals(1, RecordingFlowGenerator.GENERATED.size());
		}
	}

	@Nested
	class Outlets {

		@Test
		void filesGoToTheFoldersTheOutletNames() throws IOException {
			execute(load("Named.sgen", workspace.resolve("light"), true));
			Path project = workspace.resolve("light");
			// Named.sgen names the target, library and API target folders of the Outlet; each file
			// lands in its own one.
			assertEquals("Light", read(project.resolve("gen/light/Light.txt")));
			assertEquals("Light", read(project.resolve("lib/Light.lib.txt")));
			assertEquals("Light", read(project.resolve("api/Light.api.txt")));
		}

		@Test
		void whereTheOutletIsSilentFilesGoToTheDefaultsInTheStatechartsProject() throws IOException {
			execute(load("Silent.sgen", workspace.resolve("light"), true));
			// the project of the statechart, the folder of the .project file, and its default target folder
			Path folder = workspace.resolve("light/src-gen");
			// One line per state, in the flow's order, each ending in a newline.
			assertEquals("main_region_Off\nmain_region_On\n", read(folder.resolve("Light.flow.txt")));
			assertTrue(Files.isRegularFile(folder.resolve("Light.lib.txt")));
			assertTrue(Files.isRegularFile(folder.resolve("Light.api.txt")));
		}
	}

	@Nested
	class CoreLibraryRules {

		@Test
		void theTargetProjectAndFolderHaveDefaultValuesInAProject() throws IOException {
			assertEquals(List.of(), errors(load("Silent.sgen", workspace.resolve("light"), true)));
		}

		@Test
		void outsideAProjectTheTargetProjectMustBeNamed() throws IOException {
			// Without a .project file there is no default target project, so the missing parameter
			// is reported.
			assertEquals(List.of(String.format(MSG_MISSING_PARAMETER, "targetProject", "Outlet")),
					errors(load("Silent.sgen", workspace.resolve("light"), false)));
		}

		@Test
		void theTargetProjectAndFoldersMustNotBeEmpty() throws IOException {
			// Both errors, target project first.
			assertEquals(List.of(MSG_EMPTY_TARGET_PROJECT, String.format(MSG_EMPTY_FOLDER, "targetFolder")),
					errors(load("Empty.sgen", workspace.resolve("light"), true)));
		}
	}
}
