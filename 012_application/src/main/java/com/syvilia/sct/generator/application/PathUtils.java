package com.syvilia.sct.generator.application;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Paths as given on the command line, resolved against a base directory.
 */
public class PathUtils {

	private PathUtils() {
	}

	/**
	 * @param basePath
	 *            the directory a relative path is resolved against; null stands for the current
	 *            directory of the process
	 * @param path
	 *            an absolute path, a path relative to basePath, or null or empty for basePath itself
	 * @return the absolute, normalized path
	 */
	public static String getAbsolutePath(String basePath, String path) {
		// An empty path is the current directory, which toAbsolutePath resolves against.
		Path base = Paths.get(basePath == null ? "" : basePath).toAbsolutePath();
		if (path == null || path.isEmpty()) {
			return base.normalize().toString();
		}
		// An absolute path replaces the base; normalizing removes "." and "..": base "/w" with
		// "p1/../p2" gives "/w/p2".
		return base.resolve(path).normalize().toString();
	}

}
