/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the C project settings of the projects
 * of the workspace, kept while the program runs, and the C model over the workspace (projects, their
 * C and C++ files).
 */
package org.eclipse.cdt.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	private final Map<IProject, ICProjectDescription> descriptions = new ConcurrentHashMap<>();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/**
	 * The translation unit of the workspace file at the path (full path, starting with the project), or
	 * null if it is no file.
	 */
	public static ICElement create(IPath path) {
		IFile file = path.segmentCount() < 2 ? null : ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		if (file == null || file.getLocation() == null) {
			return null;
		}
		ICProject project = CModelManager.getDefault().getCModel().getCProject(file.getProject().getName());
		return CModelManager.getDefault().createTranslationUnitFrom(project, file.getLocationURI());
	}

	public ICModel getCModel() {
		return CModelManager.getDefault().getCModel();
	}

	/**
	 * The write flag is ignored here. CDT gives a read-only description when write is false.
	 */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return descriptions.computeIfAbsent(project, p -> new ICProjectDescription());
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) {
		descriptions.put(project, description);
	}
}
