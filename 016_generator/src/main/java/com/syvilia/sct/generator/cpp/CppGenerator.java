package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.CGenerator;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.files.RxHeader;
import com.syvilia.sct.generator.cpp.files.StatemachineInterface;
import com.syvilia.sct.generator.cpp.files.TimerInterface;
import com.syvilia.sct.generator.cpp.files.TimerServiceHeader;
import com.syvilia.sct.generator.cpp.files.TimerServiceSource;
import com.syvilia.sct.generator.cpp.files.TracingHeader;
import com.syvilia.sct.generator.cpp.files.Types;
import com.syvilia.sct.generator.cpp11.transformation.Cpp11ExecFlow2StmClassTransformation;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Writes the C++ files of a state machine: into the library folder <code>sc_types.h</code>,
 * <code>sc_statemachine.h</code>, for time events <code>sc_timer.h</code> (and with the GeneralFeatures'
 * timerService the timer service <code>sc_timer_service.h/.cpp</code>), for observables
 * <code>sc_rxcpp.h</code>, for tracing <code>sc_tracing.h</code>; <code>&lt;Name&gt;.h</code> into the API
 * folder and <code>&lt;Name&gt;.cpp</code> into the target folder. The state machine concepts of the flow
 * are turned into the calls of the class first.
 */
public class CppGenerator extends CGenerator {

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected Cpp11ExecFlow2StmClassTransformation _cpp11ExecFlow2StmClassTransformation;

	@Inject
	protected Types cppTypes;

	@Inject
	protected StatemachineInterface statemachineInterface;

	@Inject
	protected TimerInterface timerInterface;

	@Inject
	protected TimerServiceHeader timerServiceHeader;

	@Inject
	protected TimerServiceSource timerServiceSource;

	@Inject
	protected RxHeader rxHeader;

	@Inject
	protected TracingHeader cppTracingHeader;

	@Inject
	protected com.syvilia.sct.generator.cpp.StatemachineHeader cppStatemachineHeader;

	@Inject
	protected StatemachineImplementation statemachineImplementation;

	@Override
	public void generate(ExecutionFlow flow, GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		// Runs before super.generate so that every file written from the flow sees the substituted
		// concepts, not the original ones.
		_cpp11ExecFlow2StmClassTransformation.substitueStateMachineConcepts(flow);
		super.generate(flow, entry, fsa);
	}

	@Override
	public void initGenerationArtifacts(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations configurations) {
		// The skip flag applies only to the shared library files; the statechart's own header and
		// source are always configured.
		boolean skipLibraryFiles = coreLibraryHelper.getSkipLibraryFiles(entry);
		String library = getLibraryOutput(entry);
		configurations.configure(_cppFileNaming.h(_cppFileNaming.typesModule()), library, cppTypes, skipLibraryFiles);
		configurations.configure(_cppFileNaming.h(_cppFileNaming.statemachineInterfaceModule()), library, statemachineInterface, skipLibraryFiles);
		// The timer header is needed only by timed statecharts, and the timer service is nested in
		// that check, so it is never written for a statechart without time events, even when
		// useTimerService is set.
		if (_sExecExtensions.isTimed(it)) {
			configurations.configure(_cppFileNaming.h(_cppFileNaming.timerInterfaceModule()), library, timerInterface, skipLibraryFiles);
			if (_genmodelEntriesExtension.useTimerService(entry)) {
				configurations.configure(_cppFileNaming.h(_cppFileNaming.timerServiceModule()), library, timerServiceHeader, skipLibraryFiles);
				// Both the header and the source of the timer service go into the library folder,
				// not the source folder.
				configurations.configure(_cppFileNaming.cpp(_cppFileNaming.timerServiceModule()), library, timerServiceSource, skipLibraryFiles);
			}
		}
		if (_generatorPredicate.useOutEventObservables()) {
			configurations.configure(_cppFileNaming.h(_cppFileNaming.rxModule()), library, rxHeader, skipLibraryFiles);
		}
		if (_genmodelEntriesExtension.tracingUsed(entry)) {
			configurations.configure(_cppFileNaming.h(_cppFileNaming.tracingModule()), library, cppTracingHeader, skipLibraryFiles);
		}
		// Header and source are named after the same module, so "Light.h" and "Light.cpp" always
		// match, with the entry's file extensions.
		configurations.configure(_cppFileNaming.h(_cppFileNaming.module(it)), getHeaderOutput(entry), cppStatemachineHeader);
		configurations.configure(_cppFileNaming.cpp(_cppFileNaming.module(it)), getSourceOutput(entry), statemachineImplementation);
	}
}
