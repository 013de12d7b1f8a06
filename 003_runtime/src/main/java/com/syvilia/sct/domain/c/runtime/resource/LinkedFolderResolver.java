package com.syvilia.sct.domain.c.runtime.resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Resolves linked resources to their definition target.
 */
@SuppressWarnings("restriction")
public class LinkedFolderResolver {

	public IResource resolve(IResource file) {
		IResource _switchResult = null;
		// Among all workspace files at the same file-system location, this takes the first that is
		// neither linked itself nor below a linked ancestor.
		final IFile unlinkedFile = IterableExtensions.findFirst(((Iterable<IFile>)Conversions.doWrapArray(file.getWorkspace().getRoot().findFilesForLocationURI(file.getLocationURI()))), ((Functions.Function1<IFile, Boolean>) (IFile it) -> {
			return (!(it.isLinked(IResource.CHECK_ANCESTORS)));
		}));
		boolean _matched = false;
		if (!_matched) {
			if (unlinkedFile!=null) {
				_matched=true;
				_switchResult = unlinkedFile;
			}
		}
		if (!_matched) {
			// If every match is linked, or none exists, the input is returned unchanged.
			_switchResult = file;
		}
		return _switchResult;
	}

}
