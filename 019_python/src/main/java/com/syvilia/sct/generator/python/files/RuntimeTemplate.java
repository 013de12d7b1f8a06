package com.syvilia.sct.generator.python.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.python.GenmodelEntries;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Writes a template of a program that runs the state machine, beside its module:
 * <code>&lt;class name&gt;_runtime_service.py</code>. It enters the state machine (with the default
 * timer as its timer service if it is timed and the default timer is generated) and runs its cycles
 * every cycle period (<code>@CycleBased(period)</code>) until it is interrupted; an event-driven
 * state machine runs its cycles itself.
 */
public class RuntimeTemplate {

	@Inject @Extension
	private GenmodelEntries _genmodelEntries;

	@Inject @Extension
	private StringHelper _stringHelper;

	@Inject @Extension
	private Naming _naming;

	@Inject @Extension
	private SExecExtensions _sExecExtensions;

	@Inject @Extension
	private StatechartAnnotations _statechartAnnotations;

	public void generateRuntimeTemplate(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
		// The file name is the state machine class name in lower case, joined by '_' to the
		// runtime service name.
		final String fileName = _naming.py(_naming.statemachineClassName(flow).toLowerCase() + "_" + _naming.runtimeServiceClass());
		fsa.generateFile(_genmodelEntries.getBasePackagePath(entry) + "/" + fileName, content(flow, entry));
	}

	protected CharSequence content(final ExecutionFlow flow, final GeneratorEntry entry) {
		final String statemachineName = _naming.statemachineName(flow);
		final long cyclePeriod = _statechartAnnotations.getCyclePeriod(_sExecExtensions.statechart(flow));
		// This flag guards the Timer import, the timer assignment and timer.cancel() alike, so the
		// three stay in step. An untimed state machine, or one without the default timer, gets
		// none of them.
		final boolean useTimer = _sExecExtensions.isTimed(flow) && _genmodelEntries.createDefaultTimer(entry);
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("\"\"\"Runs the state machine ");
		_builder.append(statemachineName);
		_builder.append(": a template to adapt to the application.");
		_builder.newLineIfNotEmpty();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.newLine();
		_builder.append("import threading");
		_builder.newLine();
		_builder.newLine();
		_builder.append("from ");
		_builder.append(_stringHelper.dot(_genmodelEntries.getBasePackage(entry), _naming.statemachineClassName(flow)));
		_builder.append(" import ");
		_builder.append(statemachineName);
		_builder.newLineIfNotEmpty();
		if (useTimer) {
			_builder.append("from ");
			_builder.append(_stringHelper.dot(_genmodelEntries.getLibraryPackage(entry), "timer.sct_timer"));
			_builder.append(" import Timer");
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		_builder.newLine();
		// Only a cycle-based state machine (period > 0) gets RuntimeService. The same test guards
		// its creation, start and stop further down, so those lines never name an undefined class
		// or variable.
		if (cyclePeriod > 0) {
			_builder.append("class RuntimeService:");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("\"\"\"Runs the run cycle of a state machine every cycle_period milliseconds on a thread of its own.");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("\"\"\"");
			_builder.newLine();
			_builder.newLine();
			_builder.append("\t");
			_builder.append("def __init__(self, statemachine, cycle_period):");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.statemachine = statemachine");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.cycle_period = cycle_period");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.__stopped = threading.Event()");
			_builder.newLine();
			_builder.append("\t\t");
			// A daemon thread cannot keep the process alive on its own if stop() is never reached.
			_builder.append("self.__thread = threading.Thread(target=self.__run, daemon=True)");
			_builder.newLine();
			_builder.newLine();
			_builder.append("\t");
			_builder.append("def start(self):");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.__thread.start()");
			_builder.newLine();
			_builder.newLine();
			_builder.append("\t");
			_builder.append("def stop(self):");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.__stopped.set()");
			_builder.newLine();
			_builder.append("\t\t");
			// Joining after set() means no run_cycle() is still running once stop() returns, so
			// sm.exit() never overlaps a cycle.
			_builder.append("self.__thread.join()");
			_builder.newLine();
			_builder.newLine();
			_builder.append("\t");
			_builder.append("def __run(self):");
			_builder.newLine();
			_builder.append("\t\t");
			// wait() returns True as soon as stop() sets the event, which ends the loop without
			// another cycle. Otherwise it times out after the period: 200 ms waits 0.2 s.
			_builder.append("while not self.__stopped.wait(self.cycle_period / 1000.0):");
			_builder.newLine();
			_builder.append("\t\t\t");
			_builder.append("self.statemachine.run_cycle()");
			_builder.newLine();
			_builder.newLine();
			_builder.newLine();
		}
		_builder.append("if __name__ == \"__main__\":");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("sm = ");
		// The indent argument keeps any further lines of the appended text at this depth.
		_builder.append(statemachineName, "\t");
		_builder.append("()");
		_builder.newLineIfNotEmpty();
		if (useTimer) {
			_builder.append("\t");
			_builder.append("timer = Timer()");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("sm.");
			_builder.append(_naming.timerService(), "\t");
			_builder.append(" = timer");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("\t");
		_builder.append("sm.enter()");
		_builder.newLine();
		if (cyclePeriod > 0) {
			_builder.append("\t");
			_builder.append("service = RuntimeService(sm, ");
			_builder.append(Long.valueOf(cyclePeriod), "\t");
			_builder.append(")");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			_builder.append("service.start()");
			_builder.newLine();
		}
		_builder.append("\t");
		_builder.append("try:");
		_builder.newLine();
		_builder.append("\t\t");
		// This waits on a fresh Event that nothing sets, so only KeyboardInterrupt leaves it.
		_builder.append("threading.Event().wait()");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("except KeyboardInterrupt:");
		_builder.newLine();
		// Shutdown order: cycles stop first, then the state machine exits, then the timer is
		// cancelled. Exiting can unschedule time events, so the timer must still be set at that
		// point.
		if (cyclePeriod > 0) {
			_builder.append("\t\t");
			_builder.append("service.stop()");
			_builder.newLine();
		}
		_builder.append("\t\t");
		_builder.append("sm.exit()");
		_builder.newLine();
		if (useTimer) {
			_builder.append("\t\t");
			_builder.append("timer.cancel()");
			_builder.newLine();
		}
		return _builder;
	}
}
