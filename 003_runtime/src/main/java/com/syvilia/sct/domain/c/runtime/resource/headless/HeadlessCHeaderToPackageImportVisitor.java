/*
 * Builds header import URIs and folder context paths for headless runs, using file system
 * locations and paths relative to the workspace root.
 */
package com.syvilia.sct.domain.c.runtime.resource.headless;

import com.syvilia.sct.domain.c.runtime.resource.CHeaderToPackageImportVisitor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public class HeadlessCHeaderToPackageImportVisitor extends CHeaderToPackageImportVisitor {

	@Override
	public URI createEnvironmentAwareImportURI(IResource r) {
		return URI.createFileURI(r.getLocation().toOSString()).appendQuery(r.getProject().getName());
	}

	@Override
	protected IPath createContextPath(final URI folderURI) {
		final IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		final IPath fileFolderPath = new Path(folderURI.toFileString());
		// For folder /ws/proj/inc with workspace root /ws the context path is proj/inc.
		return fileFolderPath.makeRelativeTo(workspacePath);
	}
}
