package com.syvilia.sct.generator.python.submodules;

import com.google.inject.Inject;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The method through which the timer service raises the time events of a timed state machine. The
 * state machine schedules a time event with <code>timer_service.set_timer(self, event_id,
 * milliseconds, periodic)</code> and unschedules it with <code>timer_service.unset_timer(self,
 * event_id)</code>.
 */
public class TimingFunctions {

	@Inject @Extension
	private Naming _naming;

	@Inject @Extension
	private SExecExtensions _sExecExtensions;

	@Inject @Extension
	private EventQueue _eventQueue;

	/**
	 * Nothing for a flow without time events. An event-driven state machine runs a cycle for the
	 * raised time event at once; a cycle-based one sees it in its next cycle.
	 */
	public CharSequence timingFunctions(final ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		// A flow without time events gets no time_elapsed method.
		if (_sExecExtensions.isTimed(flow)) {
			_builder.append("def time_elapsed(self, event_id):");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("\"\"\"Raises the time event event_id: the timer service calls it when the event's time is up.");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("\"\"\"");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("self.");
			_builder.append(_naming.timeEvents(), "\t");
			// event_id must be the id the state machine passed to set_timer, since it indexes the
			// time event flags directly.
			_builder.append("[event_id] = True");
			_builder.newLineIfNotEmpty();
			// An event-driven state machine reacts inside the timer service's call. A cycle-based
			// one only sets the flag for its next cycle.
			if (_eventQueue.isEventDriven(flow)) {
				_builder.append("\t");
				_builder.append("self.run_cycle()");
				_builder.newLine();
			}
			_builder.newLine();
		}
		return _builder;
	}
}
