package com.syvilia.sct.domain.c.runtime.resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Resolves linked resources to their definition target.
 * According to the Eclipse model, a file in a linked folder is two models
 * an actual resource and a linked resource. Linked resources actually don't 
 * have a link entry anymore in the resource model, but a link location.
 * <p>
 * Therefore this resolver's function is to resolve the actual resource for
 * a given resource/location, which might be a reference to a linked resource.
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
