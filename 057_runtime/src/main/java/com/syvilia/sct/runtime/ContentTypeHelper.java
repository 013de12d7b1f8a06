package com.syvilia.sct.runtime;

import com.syvilia.sct.model.stext.STextStandaloneSetup;

import org.eclipse.core.resources.IFile;

/**
 * Tells statechart files from other workspace files.
 */
public class ContentTypeHelper {

	/**
	 * A statechart file is one with a statechart file extension (.sct, .ysc), whatever it holds.
	 */
	public static boolean isStatechart(IFile file) {
		// The extension is compared exactly, so a file ending in .SCT is not a statechart.
		return STextStandaloneSetup.STATECHART_FILE_EXTENSIONS.contains(file.getFileExtension());
	}
}
