package com.syvilia.sct.generator.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectImporterTest {

	@TempDir
	Path baseDir;

	/**
	 * Creates the directory and an empty .project file in it; an empty path makes the base
	 * directory itself a project.
	 */
	private void project(String relativePath) throws IOException {
		Path dir = baseDir.resolve(relativePath);
		Files.createDirectories(dir);
		Files.createFile(dir.resolve(".project"));
	}

	@Test
	void projectsBelowTheBaseDirectoryAreFoundNestedOnesIncludedSorted() throws IOException {
		project("b");
		project("a");
		project("a/nested");
		project("group/c");
		Files.createDirectories(baseDir.resolve("plain/dir"));
		// A directory named .project is not a project marker, so only a .project file makes a
		// project.
		Files.createDirectories(baseDir.resolve("notAProject/.project"));
		// Nested projects are kept, and the order is by path, not by creation order.
		assertEquals(List.of(baseDir.resolve("a"), baseDir.resolve("a/nested"), baseDir.resolve("b"),
				baseDir.resolve("group/c")), new ProjectImporter().findProjectDirectories(baseDir.toString()));
	}

	@Test
	void theBaseDirectoryIsAProjectItself() throws IOException {
		project("");
		project("sub");
		assertEquals(List.of(baseDir, baseDir.resolve("sub")),
				new ProjectImporter().findProjectDirectories(baseDir.toString()));
	}

	@Test
	void hiddenDirectoriesAreNotEntered() throws IOException {
		// Projects under hidden directories are not found, however deep they lie.
		project(".metadata/.plugins/org.eclipse.core.resources/.projects/p");
		project(".git/p");
		project("p");
		assertEquals(List.of(baseDir.resolve("p")), new ProjectImporter().findProjectDirectories(baseDir.toString()));
	}

	@Test
	void aMissingBaseDirectoryHasNoProjects() {
		assertTrue(new ProjectImporter().findProjectDirectories(baseDir.resolve("missing").toString()).isEmpty());
	}

}
