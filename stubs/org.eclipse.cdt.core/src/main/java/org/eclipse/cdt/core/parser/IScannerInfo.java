/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the preprocessor settings of a file: the
 * include paths.
 */
package org.eclipse.cdt.core.parser;

public interface IScannerInfo {

	/** Absolute paths in the file system. */
	String[] getIncludePaths();
}
