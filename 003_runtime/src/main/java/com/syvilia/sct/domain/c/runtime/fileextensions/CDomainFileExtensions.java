package com.syvilia.sct.domain.c.runtime.fileextensions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * The extensions of the C and C++ headers that statecharts of the C domain import.
 */
public class CDomainFileExtensions {

	/**
	 * Unmodifiable; contains(null) is false (the extension of a URI without one).
	 */
	public static final List<String> CPP_FILE_EXTENSIONS = Collections.unmodifiableList(Arrays.asList("h", "hpp"));

	/**
	 * A header of the project's files, by its extension.
	 */
	public static boolean isRelevantImport(String fileName, String projectName) {
		// A name without an extension yields null, which the list never contains, so it is never
		// relevant; the match is case-sensitive, so "H" does not match "h".
		return CPP_FILE_EXTENSIONS.contains(URI.createURI(fileName).fileExtension());
	}
}
