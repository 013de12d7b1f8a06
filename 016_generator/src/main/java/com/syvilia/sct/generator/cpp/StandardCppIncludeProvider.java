package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The headers that a state machine's header includes: sc_types.h and sc_statemachine.h, the headers of
 * the state machines whose types its variables have (var valve : Valve includes Valve.h), sc_timer.h for
 * time events, sc_rxcpp.h for observables, sc_tracing.h for tracing, each relative to the header, and
 * <code>&lt;memory&gt;</code>.
 */
public class StandardCppIncludeProvider implements IncludeProvider {

	/**
	 * The include lines come out in the order modules are added below: types, the interface,
	 * referenced machines, then optional headers, and <memory> last.
	 */
	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected StatechartUtil _statechartUtil;

	@Inject
	protected GeneratorEntry entry;

	@Override
	public List<CharSequence> getIncludes(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		List<String> modules = new ArrayList<>();
		modules.add(_cppFileNaming.typesModule());
		modules.add(_cppFileNaming.statemachineInterfaceModule());
		// The flow's own statechart is skipped so the header never includes itself. Only other
		// statecharts whose types its variables use are added.
		for (Statechart statechart : _statechartUtil.referencedStatecharts(it)) {
			if (statechart != _sExecExtensions.statechart(it)) {
				modules.add(_cppFileNaming.module(statechart));
			}
		}
		if (_sExecExtensions.isTimed(it)) {
			modules.add(_cppFileNaming.timerInterfaceModule());
		}
		if (_generatorPredicate.useOutEventObservables()) {
			modules.add(_cppFileNaming.rxModule());
		}
		if (_genmodelEntriesExtension.tracingUsed(entry)) {
			modules.add(_cppFileNaming.tracingModule());
		}
		List<CharSequence> includes = new ArrayList<>();
		// Paths are relative to this machine's header, because the include lines are written into
		// it.
		String header = _cppFileNaming.h(_cppFileNaming.module(it));
		for (String module : modules) {
			includes.add("#include \"" + artifactConfigs.relativeTo(_cppFileNaming.h(module), header) + "\"");
		}
		// <memory> is added after the quoted headers and is not made relative. It is added whether
		// or not smart pointers are used.
		includes.add(_cppPointers.memoryInclude());
		return includes;
	}
}
