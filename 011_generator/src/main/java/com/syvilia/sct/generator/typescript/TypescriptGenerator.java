/*
 * Generates TypeScript for a state machine execution flow. generate first initializes the naming
 * service for the flow. It then registers one artifact, the state machine module rendered by the
 * injected TypescriptStatemachine template, in the injected configuration set. Next it writes
 * every registered artifact through the file system access, and finally lets the IStatemachine
 * helper write its own output directly. Registering and writing share the same configuration
 * object, so artifacts must be configured before generateArtifacts runs. getLibraryOutput chooses
 * an output configuration name depending on whether a library target folder parameter is set.
 */
package com.syvilia.sct.generator.typescript;

import com.google.inject.Inject;

import java.util.List;

import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class TypescriptGenerator implements IExecutionFlowGenerator {

	@Inject
	@Extension
	private TypescriptStatemachine typeScript;
	@Inject
	@Extension
	private IStatemachine statemachineInterface;
	@Inject
	@Extension
	private ICoreLibraryHelper coreLibraryHelper;
	
	@Inject
	@Extension
	private Naming naming;
	
	@Inject
	private INamingService namingService;

	@Inject
	private IGenArtifactConfigurations configs;
	

	@Override
	public void generate(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
		// Runs before any artifact is configured or rendered, so the names that templates ask the
		// naming service for are built for this flow.
		namingService.initializeNamingService(flow);
		initGenerationArtifacts(flow, entry, configs);
		generateArtifacts(flow, entry, fsa, configs);
		// The interface is written by its own call after the configured artifacts, not as an entry
		// in the configuration set.
		statemachineInterface.generateIStatemachine(flow, entry, fsa);
	}
	
	
	protected void initGenerationArtifacts(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		
		// The module is placed under the output configuration named by getSourceOutput, which is
		// always "DEFAULT_OUTPUT".
		locations.configure(naming.statemachineModuleName(flow), getSourceOutput(entry), typeScript);
	}
	
	
	
	public void generateArtifacts(ExecutionFlow flow, GeneratorEntry entry, IFileSystemAccess fsa, IGenArtifactConfigurations locations) {
		List<IGenArtifactConfigurations.GenArtifactConfiguration> configurations = locations.getConfigurations();
		for (IGenArtifactConfigurations.GenArtifactConfiguration artifact : configurations) {
			// Each template gets the flow, the entry and the whole configuration set. Files are
			// written in the order getConfigurations returns them.
			fsa.generateFile(artifact.getName(), artifact.getOutputName(),artifact.getContentTemplate().content(flow, entry, locations));
		}
	}
	
	protected String getLibraryOutput(GeneratorEntry entry) {
		String libraryOutput = null;

		// Only the presence of the parameter matters here; its value is not read. With a library
		// target folder set, the result is "LIBRARY_TARGET_FOLDER"; without one it falls back to
		// "DEFAULT_OUTPUT".
		FeatureParameterValue libraryTargetFolderValue = coreLibraryHelper.getLibraryTargetFolderValue(entry);
		boolean hasTargetFolder = libraryTargetFolderValue != null;
		if (hasTargetFolder) {
			libraryOutput = "LIBRARY_TARGET_FOLDER";
		} else {
			libraryOutput = getSourceOutput(entry);
		}
		return libraryOutput;
	}
	
	protected String getSourceOutput(GeneratorEntry entry) {
		// Returns an output configuration name rather than a path, and the entry does not affect
		// it.
		return "DEFAULT_OUTPUT";
	}
	



}
