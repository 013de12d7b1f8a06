/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the C project settings of the projects
 * of the workspace, kept while the program runs.
 */
package org.eclipse.cdt.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	private final Map<IProject, ICProjectDescription> descriptions = new ConcurrentHashMap<>();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return descriptions.computeIfAbsent(project, p -> new ICProjectDescription());
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) {
		descriptions.put(project, description);
	}
}
