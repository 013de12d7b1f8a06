package com.syvilia.sct.generator.c;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.files.RxCHeader;
import com.syvilia.sct.generator.c.files.TracingHeader;
import com.syvilia.sct.generator.c.files.Types;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.artifacts.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations.GenArtifactConfiguration;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Writes the C files of a state machine: <code>sc_types.h</code>, <code>sc_tracing.h</code> and, where
 * out events are observables, <code>sc_rxc.h</code> into the library folder; <code>&lt;Name&gt;.h</code> and
 * <code>&lt;Name&gt;Required.h</code> into the API folder; <code>&lt;Name&gt;.c</code> into the target
 * folder (the library and API folders are the target folder unless the Outlet names others).
 */
public class CGenerator implements IExecutionFlowGenerator {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	protected ICoreLibraryHelper coreLibraryHelper;

	@Inject
	protected INamingService namingService;

	@Inject
	protected Provider<IGenArtifactConfigurations> configurations;

	@Inject
	protected Types types;

	@Inject
	protected TracingHeader tracingHeader;

	@Inject
	protected RxCHeader rxcHeader;

	@Inject
	protected StatemachineHeader statemachineHeader;

	@Inject
	protected StatemachineRequiredHeader statemachineRequiredHeader;

	@Inject
	protected StatemachineSource statemachineSource;

	@Override
	public void generate(ExecutionFlow flow, GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		// Initialized first for this flow, before any file is configured or written.
		namingService.initializeNamingService(flow);
		// The same configurations are filled and then written, so they are fetched once and passed
		// to both steps.
		IGenArtifactConfigurations locations = configurations.get();
		initGenerationArtifacts(flow, entry, locations);
		generateArtifacts(flow, entry, fsa, locations);
	}

	/**
	 * Writes each configured file that has a template and is not skipped.
	 */
	public void generateArtifacts(ExecutionFlow flow, GeneratorEntry entry, IFileSystemAccess fsa, IGenArtifactConfigurations locations) {
		for (GenArtifactConfiguration configuration : locations.getConfigurations()) {
			// Only artifacts with a content template are written, and skipped ones are left out;
			// that is how the library files are omitted when they are to be skipped.
			if (configuration.getArtifact() instanceof IContentTemplate && !configuration.getSkip()) {
				fsa.generateFile(configuration.getName(), configuration.getOutputName(),
						configuration.<ExecutionFlow> getContentTemplate().content(flow, entry, locations));
			}
		}
	}

	protected void initGenerationArtifacts(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		// The skip flag applies only to the library headers; the state machine header, required
		// header and source are always configured.
		boolean skipLibraryFiles = coreLibraryHelper.getSkipLibraryFiles(entry);
		locations.configure(_naming.h("sc_types"), getLibraryOutput(entry), types, skipLibraryFiles);
		locations.configure(_naming.h("sc_tracing"), getLibraryOutput(entry), tracingHeader, skipLibraryFiles);
		// sc_rxc.h is configured only when out events are observables.
		if (_generatorPredicate.useOutEventObservables()) {
			locations.configure(_naming.h("sc_rxc"), getLibraryOutput(entry), rxcHeader, skipLibraryFiles);
		}
		locations.configure(_naming.h(_naming.module(flow)), getHeaderOutput(entry), statemachineHeader);
		locations.configure(_naming.requiredHeader(flow), getHeaderOutput(entry), statemachineRequiredHeader);
		locations.configure(_naming.c(_naming.module(flow)), getSourceOutput(entry), statemachineSource);
	}

	protected String getSourceOutput(GeneratorEntry entry) {
		return IFileSystemAccess.DEFAULT_OUTPUT;
	}

	protected String getHeaderOutput(GeneratorEntry entry) {
		// Headers go to the API folder only when one is set, else to the default output.
		return coreLibraryHelper.getApiTargetFolderValue(entry) != null ? ISCTFileSystemAccess.API_TARGET_FOLDER_OUTPUT
				: IFileSystemAccess.DEFAULT_OUTPUT;
	}

	protected String getLibraryOutput(GeneratorEntry entry) {
		// Library files go to the library folder if one is set, else wherever headers go, which is
		// the API folder if only that is set.
		return coreLibraryHelper.getLibraryTargetFolderValue(entry) != null ? ISCTFileSystemAccess.LIBRARY_TARGET_FOLDER_OUTPUT
				: getHeaderOutput(entry);
	}
}
