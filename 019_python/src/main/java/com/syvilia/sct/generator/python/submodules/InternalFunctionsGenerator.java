package com.syvilia.sct.generator.python.submodules;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.python.FlowCode;
import com.syvilia.sct.generator.python.PythonExpressionsGenerator;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InternalScope;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The methods of the state machine class that perform its flow: one for each method of the flow
 * (<code>enter</code>, <code>exit</code>, <code>run_cycle</code>, the micro step, the react method
 * of each leaf state...) and one for each step that the flow calls (enter and exit sequences,
 * entry and exit actions, transition effects...).
 */
public class InternalFunctionsGenerator {

	@Inject @Extension
	private FlowCode _flowCode;

	@Inject @Extension
	private PythonExpressionsGenerator _pythonExpressionsGenerator;

	@Inject @Extension
	private Naming _naming;

	@Inject @Extension
	private SExecExtensions _sExecExtensions;

	@Inject @Extension
	private EventQueue _eventQueue;

	@Inject @Extension
	private EventCode _eventCode;

	@Inject @Extension
	private OriginTracing _originTracing;

	public CharSequence functionImplementations(final ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		// Flow methods come first, in feature order; run_cycle gets its own body. The called steps
		// follow.
		for (Method method : Iterables.filter(flow.getFeatures(), Method.class)) {
			if (SexecNames.RUN_CYCLE.equals(method.getName())) {
				_builder.append(runCycleFunction(flow, method));
			} else {
				_builder.append(function(method));
			}
		}
		for (Step step : calledSteps(flow)) {
			_builder.append(function(step));
		}
		return _builder;
	}

	/**
	 * The steps the flow calls, in the order of the flow, except the bodies of methods (their calls
	 * call the method).
	 */
	protected Set<Step> calledSteps(final ExecutionFlow flow) {
		// A LinkedHashSet generates a step called from several places only once, at its first
		// call's position.
		Set<Step> steps = new LinkedHashSet<>();
		for (Call call : EcoreUtil2.eAllOfType(flow, Call.class)) {
			Step step = call.getStep();
			// A step that is a method's body is already written as that method, and a call without
			// a step adds nothing.
			if (step != null && _flowCode.bodyOf(step) == null) {
				steps.add(step);
			}
		}
		return steps;
	}

	protected CharSequence function(final Method method) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("def ");
		_builder.append(_flowCode.functionName(method));
		_builder.append("(self");
		// Parameters follow self in declaration order.
		for (Parameter parameter : method.getParameters()) {
			_builder.append(", ");
			_builder.append(_naming.identifier(parameter));
		}
		_builder.append("):");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(docString(documentation(method)), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(_flowCode.code(method.getBody()), "\t");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		return _builder;
	}

	protected CharSequence function(final Step step) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("def ");
		_builder.append(_flowCode.functionName(step));
		_builder.append("(self):");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		String comment = step.getComment();
		// A missing or blank comment falls back to the function name. A period is appended either
		// way: "enter A" becomes "enter A.".
		_builder.append(docString(comment == null || comment.isBlank() ? _naming.functionName(step) + "." : comment + "."), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(_flowCode.code(step), "\t");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		return _builder;
	}

	/**
	 * The run cycle of the flow: its out events are reset at the beginning, the events it saw at the
	 * end. With event queues it runs again for each queued event (see {@link EventCode}).
	 */
	protected CharSequence runCycleFunction(final ExecutionFlow flow, final Method method) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("def ");
		_builder.append(_flowCode.functionName(method));
		_builder.append("(self):");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(docString(documentation(method)), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		// Out events are reset at the start of the cycle, not the end, so callers can still read
		// them after run_cycle returns.
		_builder.append(clearOutEvents(flow), "\t");
		_builder.newLineIfNotEmpty();
		// With queues, each pass runs the body and clears internal events before deciding on
		// another pass. Clearing there keeps one event's local and time events from firing again
		// in the next pass.
		if (_eventQueue.requiresEventQueue(flow)) {
			_builder.append("\t");
			_builder.append("condition_0 = True");
			_builder.newLine();
			_builder.append("\t");
			_builder.append("while condition_0:");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append(_flowCode.code(method.getBody()), "\t\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\t\t");
			_builder.append(clearInternalEvents(flow), "\t\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\t\t");
			_builder.append("condition_0 = ");
			_builder.append(_eventCode.getNextEventCode(flow), "\t\t");
			_builder.newLineIfNotEmpty();
		} else {
			_builder.append("\t");
			_builder.append(_flowCode.code(method.getBody()), "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			_builder.append(clearInternalEvents(flow), "\t");
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		return _builder;
	}

	/**
	 * Resets the out events, which stay raised from one cycle until the next begins.
	 */
	protected CharSequence clearOutEvents(final ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : flow.getScopes()) {
			for (EventDefinition event : _sExecExtensions.getOutgoingEvents(scope)) {
				_builder.append(_pythonExpressionsGenerator.code(event));
				_builder.append(" = False");
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * Resets the local events of the internal scopes and the time events (the flow's run cycle
	 * resets the in events).
	 */
	protected CharSequence clearInternalEvents(final ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		for (InternalScope scope : _sExecExtensions.getInternalScopes(flow)) {
			for (Event event : _sExecExtensions.getEventDefinitions(scope)) {
				// In events are skipped here; the flow's run cycle resets them.
				if (!_sExecExtensions.isInEvent(event)) {
					_builder.append(_pythonExpressionsGenerator.code(event));
					_builder.append(" = False");
					_builder.newLineIfNotEmpty();
				}
			}
		}
		for (TimeEvent event : _sExecExtensions.getTimeEvents(flow)) {
			_builder.append(_pythonExpressionsGenerator.code(event));
			_builder.append(" = False");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	protected String documentation(final Method method) {
		String name = method.getName();
		if (SexecNames.ENTER.equals(name)) {
			return "Activates the state machine.";
		}
		if (SexecNames.EXIT.equals(name)) {
			return "Deactivates the state machine.";
		}
		if (SexecNames.RUN_CYCLE.equals(name)) {
			return "Performs a 'run to completion' step.";
		}
		Object origin = _originTracing.origin(method);
		// A react method traced to a state is documented by that state's name; any other method
		// falls back to its short name.
		if (SexecNames.REACT.equals(name) && origin instanceof ExecutionState) {
			return "The reactions of state " + _naming.stateName((ExecutionState) origin) + ".";
		}
		// Only one leading "__" is removed: "__foo" becomes "foo.".
		return _naming.methodShortName(method).replaceFirst("^__", "") + ".";
	}

	/**
	 * A Python docstring of the text.
	 */
	protected String docString(final String text) {
		// Backslashes are escaped before quotes. The reverse order would double the backslash put
		// before each quote. A quote in the text thus cannot close the docstring early: a"b
		// becomes a\"b.
		return "\"\"\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\"\"";
	}
}
