/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: the builder of C
 * projects. It writes a makefile into the folder of the default build configuration and runs make there
 * with the machine's gcc: each C source of the project's source folders is compiled with the GCC C
 * include paths of the project's settings, the objects are linked into the artifact, then the
 * post-build step runs; the project's makefile.targets is included, as the managed build does.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ManagedMakeBuilder extends IncrementalProjectBuilder {

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		IConfiguration configuration = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		Path projectFolder = project.getLocation().toFile().toPath();
		Path buildFolder = projectFolder.resolve(configuration.getName());
		try {
			Files.createDirectories(buildFolder);
			Files.writeString(buildFolder.resolve("makefile"), makefile(project, configuration, projectFolder, buildFolder));
			// Always runs make all; CDT's builder takes its command and target from the
			// configuration.
			Process make = new ProcessBuilder("make", "all").directory(buildFolder.toFile()).redirectErrorStream(true).start();
			String output = new String(make.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// The output goes to standard output, not to a CDT build console.
			System.out.print(output);
			if (make.waitFor() != 0) {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", "Build of " + project.getName() + " failed:\n" + output));
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", "Build of " + project.getName() + " failed", e));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		return null;
	}

	protected String makefile(IProject project, IConfiguration configuration, Path projectFolder, Path buildFolder) throws IOException {
		StringBuilder includes = new StringBuilder();
		ICFolderDescription folder = CoreModel.getDefault().getProjectDescription(project, false).getConfigurations()[0].getRootFolderDescription();
		for (ICLanguageSetting setting : folder.getLanguageSettings()) {
			for (ICLanguageSettingEntry entry : setting.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH)) {
				String path = entry.getName().replace("${ProjName}", project.getName());
				if ((entry.getFlags() & ICSettingEntry.VALUE_WORKSPACE_PATH) != 0) {
					path = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(path).toOSString();
				}
				includes.append(" -I\"").append(path).append('"');
			}
		}
		List<Path> sources = new ArrayList<>();
		try (Stream<Path> files = Files.walk(projectFolder)) {
			files.filter(file -> file.toString().endsWith(".c") && !file.startsWith(buildFolder)).sorted().forEach(file -> {
				org.eclipse.core.runtime.IPath path = org.eclipse.core.runtime.Path.fromOSString(projectFolder.relativize(file).toString());
				for (ICSourceEntry entry : configuration.getSourceEntries()) {
					if (entry.contains(path)) {
						sources.add(file);
						break;
					}
				}
			});
		}
		boolean sharedLibrary = IConfiguration.SHARED_LIBRARY.equals(configuration.getBuildArtefactType());
		String artifact = configuration.getArtifactFileName();
		StringBuilder makefile = new StringBuilder("# Written by the build of " + project.getName() + ".\n\nOBJS =");
		StringBuilder rules = new StringBuilder();
		for (Path source : sources) {
			String object = projectFolder.relativize(source).toString().replace(File.separatorChar, '_').replaceAll("\\.c$", ".o");
			makefile.append(' ').append(object);
			rules.append(object).append(": ").append(source.toString().replace(" ", "\\ ")).append("\n\t").append(configuration.getCompiler().getCommandLine())
					.append(includes).append(" -O0 -g -Wall -c -o \"$@\" \"$<\"\n\n");
		}
		makefile.append("\n\nall: ").append(artifact).append("\n\t$(MAKE) --no-print-directory post-build\n\n");
		makefile.append(artifact).append(": $(OBJS)\n\t").append(configuration.getLinker().getCommandLine())
				.append(sharedLibrary ? " -shared" : "").append(" -o \"$@\" $(OBJS)\n\n");
		makefile.append(rules);
		makefile.append("post-build:\n\t").append(configuration.getPostbuildStep().isEmpty() ? "@true" : configuration.getPostbuildStep()).append("\n\n");
		makefile.append(".PHONY: all post-build\n\n-include ../makefile.targets\n");
		return makefile.toString();
	}
}
