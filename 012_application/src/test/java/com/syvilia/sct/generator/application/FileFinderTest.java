package com.syvilia.sct.generator.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFinderTest {

	private static final Set<String> EXTENSIONS = Set.of("sgen", "sct", "ysc", "scm");

	@TempDir
	Path baseDir;

	private Path file(String relativePath) throws IOException {
		Path file = baseDir.resolve(relativePath);
		Files.createDirectories(file.getParent());
		return Files.createFile(file);
	}

	private List<String> paths(String... relativePaths) {
		return List.of(relativePaths).stream().map(path -> baseDir.resolve(path).toString()).toList();
	}

	@BeforeEach
	void createFiles() throws IOException {
		file("p1/model/light.sgen");
		file("p1/model/light.sct");
		file("p1/model/light.sgen.bak");
		file("p1/model/notes.txt");
		file("p1/.settings/hidden.sgen");
		file("p2/old.ysc");
		file("p2/web/chart.scm");
		file(".metadata/.plugins/copy.sct");
		file("top.sgen");
		file("sgen");
	}

	@Test
	void withoutModelPathsTheWholeBaseDirectoryIsSearchedOutsideHiddenDirectories() {
		List<String> found = new FileFinder().findFilesDownwards(baseDir.toString(), null, EXTENSIONS);
		// Sorted by path: light.sct comes before light.sgen, and top.sgen comes last.
		assertEquals(paths("p1/model/light.sct", "p1/model/light.sgen", "p2/old.ysc", "p2/web/chart.scm", "top.sgen"),
				found);
		assertEquals(found, new FileFinder().findFilesDownwards(baseDir.toString(), new String[0], EXTENSIONS));
	}

	@Test
	void onlyTheExtensionsAskedForAreFound() {
		assertEquals(paths("p1/model/light.sgen", "top.sgen"),
				new FileFinder().findFilesDownwards(baseDir.toString(), null, Set.of("sgen")));
	}

	@Test
	void modelPathsNameFilesAndDirectoriesRelativeToTheBaseDirectoryOrAbsolute() {
		// notes.txt has an extension not asked for and gives nothing; the results follow the order
		// of the model paths.
		String[] modelPaths = { "p2", baseDir.resolve("p1/model/light.sgen").toString(), "p1/model/notes.txt" };
		assertEquals(paths("p2/old.ysc", "p2/web/chart.scm", "p1/model/light.sgen"),
				new FileFinder().findFilesDownwards(baseDir.toString(), modelPaths, EXTENSIONS));
	}

	@Test
	void aFileFoundTwiceIsListedOnceAndAMissingModelPathIsSkipped() {
		// "p1/../p1" normalizes to p1 and finds light.sgen a second time, yet it is listed once;
		// "missing" is reported on stderr and skipped.
		String[] modelPaths = { "p1/model/light.sgen", "missing", "p1/../p1", "p1/model/light.sgen" };
		assertEquals(paths("p1/model/light.sgen", "p1/model/light.sct"),
				new FileFinder().findFilesDownwards(baseDir.toString(), modelPaths, EXTENSIONS));
	}

	@Test
	void aHiddenDirectoryIsSearchedWhenAModelPathNamesIt() {
		// A hidden directory is entered when the search starts at it.
		assertEquals(paths("p1/.settings/hidden.sgen"),
				new FileFinder().findFilesDownwards(baseDir.toString(), new String[] { "p1/.settings" }, EXTENSIONS));
	}

}
