/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: the build information of
 * the projects of the workspace, kept while the program runs.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ManagedBuildManager {

	private static final Map<IProject, IManagedBuildInfo> BUILD_INFOS = new ConcurrentHashMap<>();

	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource.getProject();
		return BUILD_INFOS.computeIfAbsent(project, p -> new IManagedBuildInfo(new IConfiguration(p.getName())));
	}

	/**
	 * Nothing to write: the information lives while the program runs.
	 */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		// Saves nothing; CDT writes it to the project.
		return BUILD_INFOS.containsKey(project);
	}
}
