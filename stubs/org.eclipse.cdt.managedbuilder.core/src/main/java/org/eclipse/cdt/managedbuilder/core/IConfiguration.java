/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: a build configuration,
 * "Debug", built into the folder of its name: its kind of artifact (an executable unless set to a
 * shared library), its source folders, its tools and the command that runs after the build.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IConfiguration {

	public static final String SHARED_LIBRARY = "org.eclipse.cdt.build.core.buildArtefactType.sharedLib";

	private final String artifactName;

	private String artifactExtension = "";

	private String buildArtefactType = "org.eclipse.cdt.build.core.buildArtefactType.exe";

	private String postbuildStep = "";

	private ICSourceEntry[] sourceEntries = { new CSourceEntry(Path.EMPTY, new IPath[0]) };

	private final IToolChain toolChain = new IToolChain();

	private final ITool[] tools = { new ITool("GCC C Compiler", "gcc", new IOption[0], new IOutputType[0]),
			new ITool("GCC C Linker", "gcc", new IOption[] { new IOption("gnu.c.link.option.nodeflibs", "-nodefaultlibs") },
					new IOutputType[] { new IOutputType("lib") }) };

	public IConfiguration(String artifactName) {
		this.artifactName = artifactName;
	}

	public String getName() {
		// Every configuration is named Debug here; in CDT each configuration has its own name.
		return "Debug";
	}

	public IToolChain getToolChain() {
		return toolChain;
	}

	public ITool[] getTools() {
		return tools;
	}

	public ITool getCompiler() {
		return tools[0];
	}

	public ITool getLinker() {
		return tools[1];
	}

	public ICSourceEntry[] getSourceEntries() {
		return sourceEntries.clone();
	}

	public void setSourceEntries(ICSourceEntry[] entries) {
		sourceEntries = entries.clone();
	}

	public String getBuildArtefactType() {
		return buildArtefactType;
	}

	public void setBuildArtefactType(String type) {
		buildArtefactType = type;
	}

	public String getPostbuildStep() {
		return postbuildStep;
	}

	public void setPostbuildStep(String step) {
		postbuildStep = step;
	}

	public void setArtifactExtension(String extension) {
		artifactExtension = extension;
	}

	/**
	 * The file the build writes: the linker's output prefix, the artifact's name (the project's) and
	 * its extension.
	 */
	public String getArtifactFileName() {
		return getLinker().getOutputTypes()[0].getOutputPrefix() + artifactName + (artifactExtension.isEmpty() ? "" : "." + artifactExtension);
	}
}
