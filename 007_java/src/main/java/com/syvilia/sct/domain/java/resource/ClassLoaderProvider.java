/*
 * Hands out one class loader per workspace project, the project being the one named by the
 * resource's context project. Each loader is created lazily through the factory, with this class's
 * own loader passed in, then cached in a map and never removed.
 */
package com.syvilia.sct.domain.java.resource;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.commons.WorkspaceClassLoaderFactory;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

@Singleton
public class ClassLoaderProvider{

	@Inject protected WorkspaceClassLoaderFactory classLoaderFactory;

	protected Map<IProject, ClassLoader> classLoaders = Maps.newHashMap();
	
	public ClassLoader get(JavaResource resource){
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(resource.getContextProject());
		return classLoaders.computeIfAbsent(project, p  -> classLoaderFactory.createClassLoader(p, getClass().getClassLoader()));
	}
	
}
