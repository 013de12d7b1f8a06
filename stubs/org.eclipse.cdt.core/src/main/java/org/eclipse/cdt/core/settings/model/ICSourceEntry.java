/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a source folder of a build
 * configuration with the paths below it that are not built.
 */
package org.eclipse.cdt.core.settings.model;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface ICSourceEntry extends ICSettingEntry {

	/** The folder, relative to the project; empty for the project itself. */
	IPath getFullPath();

	/** The paths, relative to the folder, that are excluded from the build. */
	IPath[] getExclusionPatterns();

	/**
	 * Whether the path relative to the project lies in the folder and outside its exclusions.
	 */
	default boolean contains(IPath path) {
		if (!getFullPath().isPrefixOf(path)) {
			return false;
		}
		IPath relative = path.removeFirstSegments(getFullPath().segmentCount());
		List<IPath> exclusions = Arrays.asList(getExclusionPatterns());
		return exclusions.stream().noneMatch(exclusion -> exclusion.isPrefixOf(relative));
	}
}
