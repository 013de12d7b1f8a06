/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a source folder with its exclusions.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public final class CSourceEntry implements ICSourceEntry {

	private final IPath fullPath;

	private final IPath[] exclusionPatterns;

	public CSourceEntry(IPath fullPath, IPath[] exclusionPatterns) {
		this.fullPath = fullPath;
		this.exclusionPatterns = exclusionPatterns;
	}

	@Override
	public int getKind() {
		return SOURCE_PATH;
	}

	@Override
	public String getName() {
		return fullPath.toString();
	}

	/**
	 * The flags are fixed here. CDT returns the flags the entry was built with.
	 */
	@Override
	public int getFlags() {
		return VALUE_WORKSPACE_PATH;
	}

	@Override
	public IPath getFullPath() {
		return fullPath;
	}

	@Override
	public IPath[] getExclusionPatterns() {
		return exclusionPatterns.clone();
	}
}
