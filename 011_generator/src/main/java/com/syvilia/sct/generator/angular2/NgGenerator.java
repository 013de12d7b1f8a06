/*
 * Produces the Angular TypeScript output for one execution flow by first registering five
 * artifacts and then writing each of them out. generate sets up the naming service for the flow,
 * registers four library templates and the statechart module template, and then renders every
 * registered configuration through the file system access. Library files get their own output only
 * when the entry sets a library target folder.
 */
package com.syvilia.sct.generator.angular2;

import com.google.inject.Inject;
import com.syvilia.sct.generator.typescript.EventQueue;
import com.syvilia.sct.generator.typescript.IStatemachine;
import com.syvilia.sct.generator.typescript.Naming;
import com.syvilia.sct.generator.typescript.ScEventDecorator;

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

public class NgGenerator implements IExecutionFlowGenerator {
	@Inject @Extension
	private NgStatemachine typeScript;
	
	@Inject @Extension
	private IStatemachine statemachineInterface;
	
	@Inject @Extension
	private EventQueue eventQueue;
	
	@Inject @Extension
	private ScEventDecorator eventDecorator;
	
	@Inject @Extension
	private NgStatemachineEventHandlerService statemachineEventHandlerService;

	@Inject @Extension
	private ICoreLibraryHelper coreLibraryHelper;

	@Inject @Extension
	private Naming naming;
	@Inject private INamingService namingService;
	@Inject private IGenArtifactConfigurations configs;

	@Override
	public void generate(final ExecutionFlow flow, final GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		// Runs first, so the naming service is set up for this flow before any template is
		// configured or rendered.
		namingService.initializeNamingService(flow);
		// Registration must come before generation, because generateArtifacts writes only what
		// configs holds at that point.
		initGenerationArtifacts(flow,entry,configs);
		generateArtifacts(flow, entry, fsa, configs);
	}

	protected void initGenerationArtifacts(ExecutionFlow flow,final GeneratorEntry entry, IGenArtifactConfigurations locations) {
		locations.configure("statemachine.interface.ts", getLibraryOutput(entry), statemachineInterface);
		locations.configure(naming.typescript("eventQueue"), getLibraryOutput(entry), eventQueue);
		locations.configure("scevent.decorator.ts", getLibraryOutput(entry), eventDecorator);
		locations.configure("statemachineEventHandler.service.ts", getLibraryOutput(entry), statemachineEventHandlerService);
		// The statechart module always goes to the source output, even when a library folder is
		// set.
		locations.configure(naming.statemachineModuleName(flow), getSourceOutput(entry), typeScript);
	}
	
	/**
	 * Renders the configurations in list order and passes each template the flow, the entry and
	 * the full configuration set.
	 */
	public void generateArtifacts(ExecutionFlow flow, GeneratorEntry entry,
			IFileSystemAccess fsa, IGenArtifactConfigurations locations) {
		List<IGenArtifactConfigurations.GenArtifactConfiguration> configurations = locations.getConfigurations();
		for (IGenArtifactConfigurations.GenArtifactConfiguration artifact : configurations) {
			fsa.generateFile(artifact.getName(), artifact.getOutputName(),artifact.getContentTemplate().content(flow, entry, locations));
		}
	}
	
	/**
	 * Only the presence of the library target folder parameter is tested; its value is not read
	 * here.
	 */
	protected String getLibraryOutput(final GeneratorEntry entry) {
		String output = null;
		FeatureParameterValue libraryTargetFolderValue = coreLibraryHelper.getLibraryTargetFolderValue(entry);
		boolean hasFolder = libraryTargetFolderValue != null;
		if (hasFolder) {
			output = "LIBRARY_TARGET_FOLDER";
		} else {
			output = getSourceOutput(entry);
		}
		return output;
	}

	protected String getSourceOutput(final GeneratorEntry entry) {
		// This is a fixed output configuration name, not a path.
		return "DEFAULT_OUTPUT";

	}
}
