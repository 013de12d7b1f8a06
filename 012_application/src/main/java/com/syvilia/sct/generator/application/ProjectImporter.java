package com.syvilia.sct.generator.application;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Imports the Eclipse projects under a directory into the workspace, so generators find the
 * projects that their models and outlets name.
 */
public class ProjectImporter {

	private static final String PROJECT_FILE = ".project";

	/**
	 * Imports every project found by {@link #findProjectDirectories(String)}: a project the
	 * workspace does not know yet is created at its directory, and every project is opened and
	 * refreshed from the file system. A project that cannot be imported (its name taken by a
	 * project elsewhere, an invalid location, an unreadable .project file) is reported on stderr
	 * and skipped.
	 *
	 * @param absoluteBaseDir
	 *            the directory to search
	 */
	public void importProjects(String absoluteBaseDir) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProgressMonitor monitor = new NullProgressMonitor();
		// A project that fails is reported, and the other projects are still imported.
		for (Path projectDir : findProjectDirectories(absoluteBaseDir)) {
			try {
				importProject(workspace, projectDir, monitor);
			} catch (CoreException e) {
				System.err.println("Could not import the project at '" + projectDir + "': " + e.getMessage());
			}
		}
	}

	private void importProject(IWorkspace workspace, Path projectDir, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = workspace
				.loadProjectDescription(IPath.fromOSString(projectDir.resolve(PROJECT_FILE).toString()));
		// The project is looked up by the name in its .project file, which may differ from its
		// directory's name.
		IProject project = workspace.getRoot().getProject(description.getName());
		if (project.exists()) {
			IPath location = project.getLocation();
			// A project of that name elsewhere is left as it is, and this directory is skipped.
			if (location != null && !Paths.get(location.toOSString()).equals(projectDir)) {
				System.err.println("Skipped the project at '" + projectDir + "': the workspace has a project '"
						+ project.getName() + "' at '" + location.toOSString() + "'");
				return;
			}
		} else {
			if (isDefaultLocation(workspace, projectDir, description.getName())) {
				description.setLocationURI(null);
			} else {
				description.setLocationURI(projectDir.toUri());
			}
			// Validated before create, so the skip message gives the workspace's reason.
			IStatus status = workspace.validateProjectLocationURI(project, description.getLocationURI());
			if (!status.isOK()) {
				System.err.println("Skipped the project at '" + projectDir + "': " + status.getMessage());
				return;
			}
			project.create(description, monitor);
		}
		// A project that already exists may be closed; refreshing lets the generators see files
		// changed on disk.
		if (!project.isOpen()) {
			project.open(monitor);
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}

	/**
	 * A project directly in the workspace root and named like its directory is at the default
	 * location, which the project description must leave unset.
	 */
	private boolean isDefaultLocation(IWorkspace workspace, Path projectDir, String projectName) {
		IPath rootLocation = workspace.getRoot().getLocation();
		return rootLocation != null && projectDir.getParent() != null
				&& Paths.get(rootLocation.toOSString()).equals(projectDir.getParent())
				&& projectDir.getFileName().toString().equals(projectName);
	}

	/**
	 * Finds the project directories, those holding a {@value #PROJECT_FILE} file: the directory
	 * itself and every directory below it, projects nested in projects included. Directories whose
	 * name starts with a dot (".metadata", ".git", ...) are not entered.
	 *
	 * @return the absolute, normalized project directories, sorted by path, so an enclosing
	 *         project comes before the projects nested in it
	 */
	List<Path> findProjectDirectories(String absoluteBaseDir) {
		Path baseDir = Paths.get(PathUtils.getAbsolutePath(absoluteBaseDir, null));
		List<Path> projectDirs = new ArrayList<>();
		// A base directory that does not exist has no projects.
		if (!Files.isDirectory(baseDir)) {
			return projectDirs;
		}
		FileFinder.walkVisibleTree(baseDir, dir -> {
			if (Files.isRegularFile(dir.resolve(PROJECT_FILE))) {
				projectDirs.add(dir);
			}
		}, (file, attrs) -> {
		});
		// Sorting puts an enclosing project before the projects nested in it, so it is imported
		// first.
		projectDirs.sort(null);
		return projectDirs;
	}

}
