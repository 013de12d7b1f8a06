package com.syvilia.sct.generator.image;

import static com.syvilia.sct.generator.application.Scc.ROOT;
import static com.syvilia.sct.generator.application.Scc.copy;
import static com.syvilia.sct.generator.application.Scc.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.generator.application.Scc.Result;

/**
 * The job of the image generator: a user draws the diagram of the statechart Switch
 * (src/test/resources/imageproject: a composite state On in a region, bounds in the diagram) with
 * <code>./scc</code> and image.sgen (PNG, the whole diagram and the state On, short naming, state
 * documentation). The generator opens an SWT display, so SCC runs under xvfb-run.
 */
class ImageGeneratorIT {

	/**
	 * A new workspace for each test, so img holds only what one run wrote.
	 */
	@TempDir
	Path workspace;

	Path project;

	@BeforeEach
	void setUp() throws IOException {
		project = copy("/imageproject/", workspace.resolve("imagetest"), ".project", "image.sgen", "Switch.sct");
	}

	Result scc(String... variables) throws IOException, InterruptedException {
		// -a lets xvfb-run pick a free display number, so parallel runs do not collide.
		List<String> command = new ArrayList<>(List.of("xvfb-run", "-a", ROOT.resolve("scc").toString(), "-d", workspace.toString(), "-m",
				"imagetest/image.sgen,imagetest/Switch.sct"));
		command.addAll(List.of(variables));
		return run(workspace, command);
	}

	@Test
	void theDiagramAndAStateAreDrawn() throws Exception {
		Result result = scc();
		assertEquals(0, result.exitCode(), result.output());
		// the whole diagram: its region's bounds; the state On by its id
		assertSize(300, 160, "img/Switch__0.png");
		assertSize(140, 110, "img/Switch__on_1.png");
		// Only On is drawn, so the mapping of ids to names has just its row.
		assertEquals("ID,FullyQualifiedName\n_on,main_On\n", Files.readString(project.resolve("img/Switch_ID_name_mapping.csv")));
		// Documentation is written for every state, with an empty quoted value for an undocumented
		// one.
		assertEquals("State,Documentation\n\"main_Off\",\"The lamp is dark.\"\n\"main_On\",\"Lit\"\n\"main_On_level_Dim\",\"\"\n",
				Files.readString(project.resolve("img/Switch_state_documentation.csv")));
	}

	@Test
	void anUnknownElementIsReportedAndNotDrawn() throws Exception {
		// An unknown name in names is reported but does not fail the run.
		Result result = scc("-v", "names=Missing");
		assertEquals(0, result.exitCode(), result.output());
		assertTrue(result.output().contains("Could not find an EditPart representing state 'Missing' in diagram: 'Switch'"), result.output());
		try (Stream<Path> files = Files.list(project.resolve("img"))) {
			// Neither a PNG nor the id mapping is written; only the documentation file remains.
			assertEquals(List.of("Switch_state_documentation.csv"), files.map(file -> file.getFileName().toString()).toList());
		}
	}

	void assertSize(int width, int height, String file) throws IOException {
		BufferedImage image = ImageIO.read(project.resolve(file).toFile());
		// Compared as "WxH" text, for example "300x160", so a failure shows both sizes at once.
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}
}
