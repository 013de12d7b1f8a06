package com.syvilia.sct.domain.c.runtime.resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * According to the Eclipse model, a file in a linked folder is two models
 * an actual resource and a linked resource. Linked resources actually don't 
 * have a link entry anymore in the resource model, but a link location.
 * <p>
 * Therefore this resolver's function is to resolve the actual resource for
 * a given resource/location, which might be a reference to a linked resource.
 *
 */
public class LinkedFolderResolver {
	
	/**
	 * Returns a workspace file for the same location that is not reached through a linked
	 * ancestor, or the input itself when every candidate is linked or none is found.
	 */
	public IResource resolve(IResource file) {
		IFile[] candidates= file.getWorkspace(). 
				getRoot().findFilesForLocationURI(file.getLocationURI());
		// Among several non-linked candidates the first one in the array wins.
		IFile candidate= IterableExtensions.findFirst((Iterable<IFile>) Conversions.doWrapArray(candidates), f -> !f.isLinked(IResource.CHECK_ANCESTORS));
		if (candidate != null) {
			return candidate;
		} else {
			return file;
		}
	}
	
}
