/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the entries of C project settings
 * (include paths, source folders). Only the members the code calls.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICSettingEntry {

	int INCLUDE_PATH = 1;

	int SOURCE_PATH = 1 << 7;

	/** The value is a path in the workspace, which starts with the project's name. */
	int VALUE_WORKSPACE_PATH = 1 << 4;

	int getKind();

	String getName();

	int getFlags();
}
