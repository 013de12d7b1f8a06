/*
 * Generates TypeScript output for the event queue variant. It registers three artifacts in the
 * shared configuration set: the statemachine interface file, the event queue file and the state
 * machine module. It then renders and writes every registered artifact in one loop. Unlike
 * TypescriptGenerator, the interface is written as a configured artifact rather than through a
 * separate call. The two library files go to the output chosen by getLibraryOutput, and the module
 * goes to the default output.
 */
package com.syvilia.sct.generator.typescript.eventqueue;

import com.google.inject.Inject;
import com.syvilia.sct.generator.typescript.EventQueue;
import com.syvilia.sct.generator.typescript.IStatemachine;
import com.syvilia.sct.generator.typescript.Naming;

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

public class EventQueueTypescriptGenerator implements IExecutionFlowGenerator{

	@Inject
	@Extension
	private EventQueueTypescriptstateMachine typeScript;
	@Inject
	@Extension
	private IStatemachine statemachineInterface;
	@Inject
	@Extension
	private EventQueue eventQueue;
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
		// Runs before configuration and rendering, so every template sees names built for this
		// flow.
		namingService.initializeNamingService(flow);
		initGenerationArtifacts(flow, entry, configs);
		generateArtifacts(flow, entry, fsa, configs);
	}
	
	
	protected void initGenerationArtifacts(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		// Both library files follow getLibraryOutput. They go to "LIBRARY_TARGET_FOLDER" when that
		// parameter is present, and to "DEFAULT_OUTPUT" otherwise.
		locations.configure("statemachine.interface.ts", getLibraryOutput(entry), statemachineInterface);
		locations.configure(naming.typescript("eventQueue"), getLibraryOutput(entry), eventQueue);
		// The module file always goes to "DEFAULT_OUTPUT", whatever the library setting is.
		locations.configure(naming.statemachineModuleName(flow), getSourceOutput(entry), typeScript);
		
	}
	
	public void generateArtifacts(ExecutionFlow flow, GeneratorEntry entry, IFileSystemAccess fsa, IGenArtifactConfigurations locations) {	
		List<IGenArtifactConfigurations.GenArtifactConfiguration> configurations = locations.getConfigurations();
		for (IGenArtifactConfigurations.GenArtifactConfiguration artifact : configurations) {
			// Files are written in the order getConfigurations returns them. Each template gets
			// the flow, the entry and the full configuration set.
			fsa.generateFile(artifact.getName(), artifact.getOutputName(),artifact.getContentTemplate().content(flow, entry, locations));
		}
	}
	
	protected String getLibraryOutput(GeneratorEntry entry) {
		String libraryOutput = null;

		// Only whether the parameter exists is checked. Its value is never read here.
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
		// Returns an output configuration name that does not depend on the entry.
		return "DEFAULT_OUTPUT";
	}

}
