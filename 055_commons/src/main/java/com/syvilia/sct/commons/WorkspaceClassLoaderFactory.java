package com.syvilia.sct.commons;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Class loaders of the workspace's Java projects: they load the classes that a project's build writes
 * and those of the libraries and projects on its class path.
 */
public class WorkspaceClassLoaderFactory {

	/**
	 * A class loader over the project's output folders, libraries and required projects, which asks the
	 * parent first. A project that is no Java project adds nothing to the parent.
	 */
	public ClassLoader createClassLoader(IProject project, ClassLoader parent) {
		Set<URL> urls = new LinkedHashSet<>();
		try {
			// The visited set stops cycles between projects that require each other. The linked
			// set keeps class path order and drops duplicates.
			collect(JavaCore.create(project), urls, new HashSet<>());
		} catch (CoreException | MalformedURLException e) {
			throw new IllegalStateException("Cannot read the class path of project " + project.getName(), e);
		}
		// URLClassLoader delegates to the parent first. Closing the loader is up to the caller.
		return new URLClassLoader(urls.toArray(new URL[0]), parent);
	}

	protected void collect(IJavaProject project, Set<URL> urls, Set<IJavaProject> visited) throws CoreException, MalformedURLException {
		// A missing Java project, e.g. a project without the Java nature, adds nothing.
		if (!project.exists() || !visited.add(project)) {
			return;
		}
		urls.add(toURL(project.getOutputLocation()));
		// With true, unresolvable entries are left out instead of throwing.
		for (IClasspathEntry entry : project.getResolvedClasspath(true)) {
			// A source folder without its own output writes into the project's output location,
			// which is already added.
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getOutputLocation() != null) {
				urls.add(toURL(entry.getOutputLocation()));
			} else if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				urls.add(toURL(entry.getPath()));
			} else if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				// Only the last segment names the project, e.g. "/lib" gives project "lib".
				collect(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(entry.getPath().lastSegment())), urls, visited);
			}
		}
	}

	/**
	 * The file system location of a workspace path, or the path itself outside the workspace (an
	 * external library).
	 */
	protected URL toURL(IPath path) throws MalformedURLException {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		IPath location = resource != null ? resource.getLocation() : path;
		// File.toURI ends an existing directory with "/", and URLClassLoader needs that slash to
		// treat the URL as a directory.
		return location.toFile().toURI().toURL();
	}
}
