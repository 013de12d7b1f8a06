package com.syvilia.sct.commons;

import java.io.IOException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;

/**
 * File system paths of workspace files, URIs and path strings, absolute and with links resolved, so
 * that two paths of the same file are equal.
 */
public class PathHelper {

	/**
	 * The real path of the file the string names; the normalized absolute path if it does not exist.
	 */
	public Path toPath(String path, LinkOption... options) {
		// normalize removes "." and ".." segments, e.g. "a/../b.sct" becomes "b.sct" under the
		// working directory.
		Path absolute = Paths.get(path).toAbsolutePath().normalize();
		try {
			// Links are resolved unless NOFOLLOW_LINKS is passed. A missing file throws, and the
			// absolute path is used instead.
			return absolute.toRealPath(options);
		} catch (IOException e) {
			return absolute;
		}
	}

	/**
	 * The path of a file URI or of a workspace file's platform URI; null for other URIs.
	 */
	public Path toPath(URI uri) {
		if (uri.isFile()) {
			return toPath(uri.toFileString());
		}
		IFile file = EmfUriUtil.toFile(uri);
		return file != null ? toPath(file) : null;
	}

	public Path toPath(IFile file) {
		// A file without a local location has no path.
		return file.getLocation() != null ? toPath(file.getLocation().toOSString()) : null;
	}

	public boolean pathsEqual(Path path, Path other) {
		// Two nulls are not equal.
		return path != null && path.equals(other);
	}
}
