/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: changes of setting entries.
 */
package org.eclipse.cdt.core.settings.model.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;

public class CDataUtil {

	/**
	 * The source entries with the path (relative to the project) excluded from, or included in, the
	 * entry that holds it.
	 */
	public static ICSourceEntry[] setExcluded(IPath path, boolean isFolder, boolean excluded, ICSourceEntry[] entries) {
		ICSourceEntry[] result = entries.clone();
		for (int i = 0; i < result.length; i++) {
			ICSourceEntry entry = result[i];
			if (entry.getFullPath().isPrefixOf(path)) {
				IPath relative = path.removeFirstSegments(entry.getFullPath().segmentCount());
				List<IPath> exclusions = new ArrayList<>(Arrays.asList(entry.getExclusionPatterns()));
				exclusions.remove(relative);
				if (excluded) {
					exclusions.add(relative);
				}
				result[i] = new CSourceEntry(entry.getFullPath(), exclusions.toArray(new IPath[0]));
			}
		}
		return result;
	}
}
