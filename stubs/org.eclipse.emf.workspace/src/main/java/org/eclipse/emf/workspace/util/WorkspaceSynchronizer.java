/*
 * Stand-in for EMF Workspace, which Maven Central does not serve: the workspace file of a resource.
 * Only the members the code calls.
 */
package org.eclipse.emf.workspace.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class WorkspaceSynchronizer {

	/**
	 * The workspace file a resource is stored in (by its platform resource URI, or its file URI below
	 * a project), or null; also null outside the running platform.
	 */
	public static IFile getFile(Resource resource) {
		URI uri = resource == null ? null : resource.getURI();
		if (uri == null || !Platform.isRunning()) {
			return null;
		}
		if (uri.isPlatformResource()) {
			return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
		}
		return uri.isFile() ? ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(uri.toFileString())) : null;
	}
}
