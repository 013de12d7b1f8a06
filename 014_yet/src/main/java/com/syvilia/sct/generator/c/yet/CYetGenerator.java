/*
 * Generates the C support files for tracing a statechart's execution flow, covering library
 * headers and sources plus per-statechart tracer and meta files. It writes each one through the
 * file system access into an output slot chosen from the generator entry. generate first registers
 * every artifact name with its slot and template in the shared configurations object, and then
 * writes nine files. Every template receives that same configurations object, so registration has
 * to happen before any content is built. Otherwise templates such as the tracer header could not
 * resolve relative include paths between the files.
 */
package com.syvilia.sct.generator.c.yet;

import com.google.inject.Inject;

import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.files.MetaHeader;
import com.syvilia.sct.generator.c.files.MetaSource;
import com.syvilia.sct.generator.c.files.RxCHeader;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class CYetGenerator implements IExecutionFlowGenerator {

	@Inject
	@Extension
	private ICoreLibraryHelper coreLibraryHelper;

	@Inject
	@Extension
	private YetHeader yetHeader;

	@Inject
	@Extension
	private YetSource yetSource;

	@Inject
	@Extension
	private StatechartTracerHeader traceHeader;

	@Inject
	@Extension
	private StatechartTracerSource traceSource;

	@Inject
	@Extension
	private YetTraceHeader yetTraceHeader;

	@Inject
	@Extension
	private YetTraceSource yetTraceSource;

	@Inject
	@Extension
	private MetaHeader scMetaHeader;

	@Inject
	@Extension
	private MetaSource scMetaSource;

	@Inject
	@Extension
	private RxCHeader scRxc;

	/**
	 * Shared registry of artifact names and output slots; it is filled by initGenerationArtifacts
	 * and then read by each template while it renders.
	 */
	@Inject
	private IGenArtifactConfigurations configs;

	/**
	 * Calls initGenerationArtifacts before any content is built, because templates look up other
	 * artifacts' locations during content(). Per-statechart names use the flow name with its first
	 * letter upper-cased; for example, a flow named "light" produces LightTracer.c, LightTracer.h,
	 * LightMeta.c and LightMeta.h.
	 */
	public void generate(ExecutionFlow flow, GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		initGenerationArtifacts(flow, entry, configs);

		fsa.generateFile("sc_rxc.h", getLibraryOutput(entry), scRxc.content(flow, entry, configs));
		fsa.generateFile("sc_yet.c", getLibraryOutput(entry), yetSource.content(flow, entry, configs));
		fsa.generateFile("sc_yet.h", getLibraryOutput(entry), yetHeader.content(flow, entry, configs));
		fsa.generateFile("yet_sc_tracer.c", getLibraryOutput(entry),
				yetTraceSource.content(flow, entry, configs));
		fsa.generateFile("yet_sc_tracer.h", getLibraryOutput(entry),
				yetTraceHeader.content(flow, entry, configs));
		fsa.generateFile(StringExtensions.toFirstUpper(flow.getName()) + "Tracer.c", getHeaderOutput(entry),
				traceSource.content(flow, entry, configs));
		fsa.generateFile(StringExtensions.toFirstUpper(flow.getName()) + "Tracer.h", getHeaderOutput(entry),
				traceHeader.content(flow, entry, configs));
		fsa.generateFile(StringExtensions.toFirstUpper(flow.getName()) + "Meta.c", getHeaderOutput(entry),
				scMetaSource.content(flow, entry, configs));
		fsa.generateFile(StringExtensions.toFirstUpper(flow.getName()) + "Meta.h", getHeaderOutput(entry),
				scMetaHeader.content(flow, entry, configs));
	}

	/**
	 * Picks the library target folder slot when the entry sets one, and otherwise falls back to
	 * getHeaderOutput. For example, an entry that sets only an API folder sends the library files
	 * to API_TARGET_FOLDER, and an entry that sets neither sends them to DEFAULT_OUTPUT.
	 */
	protected String getLibraryOutput(GeneratorEntry entry) {
		String result = null;
		FeatureParameterValue libraryTargetFolderValue = coreLibraryHelper.getLibraryTargetFolderValue(entry);
		boolean hasLibraryTargetFolder = (libraryTargetFolderValue != null);
		if (hasLibraryTargetFolder) {
			result = "LIBRARY_TARGET_FOLDER";
		} else {
			result = getHeaderOutput(entry);
		}
		return result;
	}

	/**
	 * Returns the API target folder slot when the entry sets it, and otherwise DEFAULT_OUTPUT. It
	 * is used for the per-statechart files and as the fallback for library files.
	 */
	protected String getHeaderOutput(GeneratorEntry entry) {
		String result = null;
		FeatureParameterValue apiTargetFolderValue = coreLibraryHelper.getApiTargetFolderValue(entry);
		boolean hasApiTargetFolder = (apiTargetFolderValue != null);
		if (hasApiTargetFolder) {
			result = "API_TARGET_FOLDER";
		} else {
			result = "DEFAULT_OUTPUT";
		}
		return result;
	}

	/**
	 * Registers each generated artifact together with its template, and uses the same slot rules
	 * as generate so that the registered locations match where the files are written.
	 */
	protected void initGenerationArtifacts(ExecutionFlow flow, GeneratorEntry entry,
			IGenArtifactConfigurations locations) {
		locations.configure("sc_yet.c", getLibraryOutput(entry), yetSource);
		locations.configure("sc_yet.h", getLibraryOutput(entry), yetHeader);
		locations.configure("yet_sc_tracer.c", getLibraryOutput(entry), yetTraceSource);
		locations.configure("yet_sc_tracer.h", getLibraryOutput(entry), yetTraceHeader);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + "Tracer.c", getHeaderOutput(entry),
				traceSource);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + "Tracer.h", getHeaderOutput(entry),
				traceHeader);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + "Meta.c", getHeaderOutput(entry),
				scMetaSource);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + "Meta.h", getHeaderOutput(entry),
				scMetaHeader);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + "Required.h", getHeaderOutput(entry),
				scMetaHeader);
		// These entries carry no template and are recorded only for their location, which lets
		// other files' relative includes resolve to them; the flow's own .c and .h are registered
		// the same way.
		locations.configure("sc_types.h", getLibraryOutput(entry), null);
		locations.configure("sc_rxc.h", getLibraryOutput(entry), null);
		locations.configure("sc_tracing.h", getLibraryOutput(entry), null);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + ".c", getHeaderOutput(entry), null);
		locations.configure(StringExtensions.toFirstUpper(flow.getName()) + ".h", getHeaderOutput(entry), null);
	}
}
