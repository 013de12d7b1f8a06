package com.syvilia.sct.generator.application;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Finds the model files SCC loads: files whose extension is one of those asked for, in a
 * directory and all directories below it.
 */
public class FileFinder {

	/**
	 * Searches the model paths, or the whole base directory when no model path is given. A model
	 * path, absolute or relative to the base directory, names a file, taken if its extension is
	 * asked for, or a directory, searched downwards. Directories whose name starts with a dot
	 * (".metadata", ".git", ...) are not entered, except the one a search starts at. A model path
	 * that does not exist is reported on stderr and skipped.
	 *
	 * @param absoluteBaseDir
	 *            the base directory
	 * @param modelPaths
	 *            the model paths; null or empty for the whole base directory
	 * @param fileExtensions
	 *            the file extensions, without the dot
	 * @return the absolute paths of the files found, each once; the files of a directory sorted by
	 *         path, the model paths in the order given
	 */
	public List<String> findFilesDownwards(String absoluteBaseDir, String[] modelPaths, Collection<String> fileExtensions) {
		List<String> startPaths = new ArrayList<>();
		// Null and empty both mean the base directory itself.
		if (modelPaths == null || modelPaths.length == 0) {
			startPaths.add(PathUtils.getAbsolutePath(absoluteBaseDir, null));
		} else {
			for (String modelPath : modelPaths) {
				startPaths.add(PathUtils.getAbsolutePath(absoluteBaseDir, modelPath));
			}
		}
		// A file reached from two model paths is kept once, where it was first found.
		Set<String> found = new LinkedHashSet<>();
		for (String startPath : startPaths) {
			Path start = Paths.get(startPath);
			if (Files.isDirectory(start)) {
				// Files from a directory are absolute and normalized, like a file given directly,
				// so the set sees them as equal.
				found.addAll(findFilesDownwards(start, fileExtensions));
			} else if (Files.isRegularFile(start)) {
				if (hasExtension(start, fileExtensions)) {
					found.add(start.toString());
				}
			} else {
				// The missing path is skipped; the remaining paths are still searched.
				System.err.println("Model path not found: " + startPath);
			}
		}
		return new ArrayList<>(found);
	}

	/**
	 * @return the absolute paths of the files below the directory with one of the extensions,
	 *         sorted
	 */
	private List<String> findFilesDownwards(Path directory, Collection<String> fileExtensions) {
		List<String> result = new ArrayList<>();
		walkVisibleTree(directory, dir -> {
		}, (file, attrs) -> {
			// walkFileTree does not follow links by default, so a symbolic link has the link's own
			// attributes and is not taken as a regular file.
			if (attrs.isRegularFile() && hasExtension(file, fileExtensions)) {
				result.add(file.toAbsolutePath().normalize().toString());
			}
		});
		// Sorting makes the result independent of the order in which the file system lists
		// entries.
		result.sort(null);
		return result;
	}

	/**
	 * Walks the tree at the start directory. Directories whose name starts with a dot are not
	 * entered, except the start directory; a file that cannot be read is reported on stderr and
	 * skipped.
	 *
	 * @param directoryVisitor
	 *            called with each directory entered, before its content
	 * @param fileVisitor
	 *            called with each file and its attributes
	 */
	static void walkVisibleTree(Path start, Consumer<Path> directoryVisitor,
			BiConsumer<Path, BasicFileAttributes> fileVisitor) {
		try {
			Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
					// The start directory is exempt, so a model path that names a hidden directory
					// is still searched.
					if (!dir.equals(start) && isHidden(dir)) {
						return FileVisitResult.SKIP_SUBTREE;
					}
					directoryVisitor.accept(dir);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					fileVisitor.accept(file, attrs);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc) {
					System.err.println("Cannot read '" + file + "': " + exc.getMessage());
					// One unreadable file is reported and the walk continues.
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			// Rethrown unchecked so the callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	static boolean isHidden(Path dir) {
		Path name = dir.getFileName();
		// A root path such as "/" has no file name.
		return name != null && name.toString().startsWith(".");
	}

	static boolean hasExtension(Path file, Collection<String> fileExtensions) {
		String name = file.getFileName().toString();
		// Only the text after the last dot counts: "light.sgen.bak" is "bak", and a file named
		// "sgen" has no extension. The comparison is case-sensitive.
		int dot = name.lastIndexOf('.');
		return dot >= 0 && fileExtensions.contains(name.substring(dot + 1));
	}

}
