/*
 * Header-to-import visitor for headless runs. It builds import URIs as file URIs with the project
 * name as query, and gives a context folder's path relative to the workspace root location.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public class HeadlessCHeaderToPackageImportVisitor extends CHeaderToPackageImportVisitor {

	@Override
	protected URI createEnvironmentAwareImportURI(IResource res) {
		return URI.createFileURI(res.getLocation().toOSString()).appendQuery(res.getProject().getName());
	}

	@Override
	protected IPath createContextPath(URI contextFolder) {
		final IPath wsLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		// Expects a file URI, since toFileString returns null for other schemes.
		Path folderPath = new Path(contextFolder.toFileString());
		final IPath relPath = folderPath.makeRelativeTo(wsLocation);
		return relPath;
	}
}
