package com.syvilia.sct.commons;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;

/**
 * Between EMF's URIs and the files of the Eclipse workspace.
 */
public class EmfUriUtil {

	/**
	 * The workspace file of a platform resource URI, or of a file URI below a project; null for
	 * other URIs, or outside the running platform.
	 */
	public static IFile toFile(URI uri) {
		// Outside a running platform there is no workspace to ask.
		if (uri == null || !Platform.isRunning()) {
			return null;
		}
		if (uri.isPlatformResource()) {
			return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
		}
		if (uri.isFile()) {
			// getFileForLocation gives null for a location outside every project.
			return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(uri.toFileString()));
		}
		return null;
	}
}
