package com.syvilia.sct.generator.c;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.submodules.TraceCode;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.EnterState;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.ExitState;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Return;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.SexecPackage;
import com.syvilia.sct.model.sexec.StateCase;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Statement;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.TraceBeginRunCycle;
import com.syvilia.sct.model.sexec.TraceEndRunCycle;
import com.syvilia.sct.model.sexec.TraceStateEntered;
import com.syvilia.sct.model.sexec.TraceStateExited;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.concepts.SuperStep;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The C statements of the steps of a flow, written as the body of a function that takes the state
 * machine's handle. A call of a step calls the function {@link Naming#functionName(Step)} of the step
 * (a method's body: the method's function).
 */
public class FlowCode {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected CExpressionsGenerator _cExpressionsGenerator;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected SuperStep _superStep;

	@Inject
	@Extension
	protected CLiterals _cLiterals;

	@Inject
	@Extension
	protected TraceCode _traceCode;

	/**
	 * Marks a parameter as used, so that a function that does not need it compiles without warning.
	 */
	public CharSequence unusedParam(String it) {
		// For example unusedParam("handle") gives "(void)handle;".
		return "(void)" + it + ";";
	}

	/**
	 * The method whose body the step is, or null.
	 */
	public Method bodyOf(Step it) {
		// Only the step held as the method's body counts, not any other step nested inside the
		// method.
		if (it.eContainer() instanceof Method && it.eContainingFeature() == SexecPackage.Literals.METHOD__BODY) {
			return (Method) it.eContainer();
		}
		return null;
	}

	/**
	 * The steps that the methods of the flow call, directly or through other steps, except the bodies
	 * of methods (their calls call the method).
	 */
	public Set<Step> calledSteps(ExecutionFlow it) {
		// Insertion order is the order of discovery, and each step is added and searched once, so
		// calls in a cycle end.
		Set<Step> steps = new LinkedHashSet<>();
		Deque<EObject> callers = new ArrayDeque<>();
		for (Method method : Iterables.filter(it.getFeatures(), Method.class)) {
			callers.add(method);
		}
		while (!callers.isEmpty()) {
			// Breadth-first: the methods first, then each newly found step in turn.
			EObject caller = callers.poll();
			// The search finds calls inside the caller, not the caller itself, so a caller that is
			// a Call is put in front.
			List<Call> calls = EcoreUtil2.eAllOfType(caller, Call.class);
			if (caller instanceof Call) {
				calls.add(0, (Call) caller);
			}
			for (Call call : calls) {
				Step step = call.getStep();
				// A method's body is not collected, since calling it calls the method's function;
				// add is false for a step seen before.
				if (step != null && bodyOf(step) == null && steps.add(step)) {
					callers.add(step);
				}
			}
		}
		return steps;
	}

	protected CharSequence _code(Step it) {
		// An unsupported step becomes a C comment instead of failing the generation.
		return "/* " + it.eClass().getName() + " is not supported */";
	}

	/**
	 * The steps one after the other; steps without code leave no line.
	 */
	protected CharSequence _code(Sequence it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Step step : it.getSteps()) {
			// Trailing whitespace is dropped, and steps with blank code, such as traces of unknown
			// kind, leave no empty line.
			String code = code(step).toString().stripTrailing();
			if (!code.isBlank()) {
				_builder.append(code);
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	protected CharSequence _code(Call it) {
		// A call of a method's body calls the method's function; any other step calls its own
		// function.
		Method method = bodyOf(it.getStep());
		String function = method != null ? _naming.functionName(method) : _naming.functionName(it.getStep());
		return function + "(" + _naming.scHandle() + ");";
	}

	protected CharSequence _code(Check it) {
		return _cExpressionsGenerator.code(it.getCondition());
	}

	protected CharSequence _code(CheckRef it) {
		return code(it.getCheck());
	}

	/**
	 * An if whose else step is an if again continues with <code>else if</code>.
	 */
	protected CharSequence _code(If it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("if (");
		_builder.append(code(it.getCheck()));
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append(block(it.getThenStep()));
		Step elseStep = it.getElseStep();
		// An else that is an if continues the chain with "else if" instead of nesting braces.
		if (elseStep instanceof If) {
			_builder.append(" else ");
			_builder.append(code(elseStep));
		} else if (elseStep != null && !code(elseStep).toString().isBlank()) {
			_builder.append(" else");
			_builder.newLine();
			_builder.append(block(elseStep));
		}
		return _builder;
	}

	/**
	 * The code of the step in braces.
	 */
	protected CharSequence block(Step it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		// A null step gives empty braces.
		_builder.append(it == null ? "" : code(it), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		return _builder;
	}

	/**
	 * The statement, then the traces of the variables that it writes.
	 */
	protected CharSequence _code(Execution it) {
		// When the statement writes nothing that is traced, stripTrailing removes the newline that
		// would be left.
		return (_cExpressionsGenerator.statement(it.getStatement()) + "\n" + _traceCode.notifyTrace(it.getStatement())).stripTrailing();
	}

	protected CharSequence _code(Statement it) {
		return _cExpressionsGenerator.statement(it.getExpression());
	}

	protected CharSequence _code(EnterState it) {
		// Writes the state's name into its slot of the state vector, for example
		// handle->stateVector[offset] = name;.
		return stateVectorSlot(it.getState()) + " = " + _naming.stateName(it.getState()) + ";" + stateChanged(_sExecExtensions.flow(it));
	}

	protected CharSequence _code(ExitState it) {
		ExecutionFlow flow = _sExecExtensions.flow(it);
		// Exiting writes the null state into the slot, which marks the position as inactive.
		return stateVectorSlot(it.getState()) + " = " + _naming.nullStateName(flow) + ";" + stateChanged(flow);
	}

	protected String stateVectorSlot(ExecutionState it) {
		return member(_naming.stateVector()) + "[" + it.getStateVector().getOffset() + "]";
	}

	/**
	 * A member of the state machine, reached through its handle.
	 */
	protected String member(String name) {
		return _naming.scHandle() + "->" + name;
	}

	/**
	 * With super steps, entering or exiting a state marks the state configuration as changed.
	 */
	protected CharSequence stateChanged(ExecutionFlow flow) {
		// Without a flow, or with super steps off, nothing is added.
		if (flow == null || !_superStep.isSuperStepsEnabled(flow)) {
			return "";
		}
		return "\n" + _naming.access(_superStep.stateChangedProperty(flow)) + " = " + _cLiterals.TRUE_LITERAL() + ";";
	}

	/**
	 * A switch over the state at the position of the state vector (or in the region's history).
	 */
	protected CharSequence _code(StateSwitch it) {
		ExecutionRegion historyRegion = it.getHistoryRegion();
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("switch(");
		// A history switch reads the region's history slot; any other switch reads the state
		// vector at the switch's configuration index.
		if (historyRegion != null) {
			_builder.append(member(_naming.historyVector()));
			_builder.append("[");
			_builder.append(Integer.valueOf(historyRegion.getHistoryVector().getOffset()));
		} else {
			_builder.append(member(_naming.stateVector()));
			_builder.append("[");
			_builder.append(Integer.valueOf(it.getStateConfigurationIdx()));
		}
		_builder.append("])");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		for (StateCase stateCase : it.getCases()) {
			_builder.append("\tcase ");
			_builder.append(_naming.stateName(stateCase.getState()), "\t");
			_builder.append(":");
			_builder.newLineIfNotEmpty();
			_builder.append("\t{");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append(code(stateCase.getStep()), "\t\t");
			_builder.newLineIfNotEmpty();
			// Each case ends with break, and a state with no case matches default and does
			// nothing.
			_builder.append("\t\tbreak;");
			_builder.newLine();
			_builder.append("\t}");
			_builder.newLine();
		}
		_builder.append("\tdefault:");
		_builder.newLine();
		_builder.append("\t\tbreak;");
		_builder.newLine();
		_builder.append("}");
		return _builder;
	}

	protected CharSequence _code(SaveHistory it) {
		ExecutionRegion region = it.getRegion();
		// Copies the state in the region's state vector slot into its history slot.
		return member(_naming.historyVector()) + "[" + region.getHistoryVector().getOffset() + "] = "
				+ member(_naming.stateVector()) + "[" + region.getStateVector().getOffset() + "];";
	}

	/**
	 * The region is entered by its history if it has one, else by its initial step.
	 */
	protected CharSequence _code(HistoryEntry it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("if (");
		_builder.append(member(_naming.historyVector()));
		_builder.append("[");
		_builder.append(Integer.valueOf(it.getRegion().getHistoryVector().getOffset()));
		_builder.append("] != ");
		// A history slot that still holds the null state has never been saved, so the initial step
		// runs.
		_builder.append(_naming.nullStateName(_sExecExtensions.flow(it)));
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append(block(it.getHistoryStep()));
		_builder.append(" else");
		_builder.newLine();
		_builder.append(block(it.getInitialStep()));
		return _builder;
	}

	/**
	 * The timer service is asked to raise the time event after the time value in milliseconds (and
	 * again after each period if it is periodic); the event's id is the address of its flag.
	 */
	protected CharSequence _code(ScheduleTimeEvent it) {
		ExecutionFlow flow = _sExecExtensions.flow(it);
		// The time event set trace comes before the timer call; the call passes the handle, the
		// event id, the time value and whether the event is periodic.
		return _traceCode.trace("sc_trace_time_event_set", String.valueOf(_sExecExtensions.indexOf(it.getTimeEvent())), "sc_null") + ";\n"
				+ _naming.setTimerFctID(flow) + "(" + _naming.scHandle() + ", " + timeEventId(it.getTimeEvent()) + ", "
				+ _cExpressionsGenerator.code(it.getTimeValue()) + ", "
				+ (it.getTimeEvent().isPeriodic() ? _cLiterals.TRUE_LITERAL() : _cLiterals.FALSE_LITERAL()) + ");";
	}

	protected CharSequence _code(UnscheduleTimeEvent it) {
		ExecutionFlow flow = _sExecExtensions.flow(it);
		return _traceCode.trace("sc_trace_time_event_unset", String.valueOf(_sExecExtensions.indexOf(it.getTimeEvent())), "sc_null") + ";\n"
				+ _naming.unsetTimerFctID(flow) + "(" + _naming.scHandle() + ", " + timeEventId(it.getTimeEvent()) + ");";
	}

	public CharSequence timeEventId(TimeEvent it) {
		// The flag's address serves as the id, so each time event has its own id; for example
		// (sc_eventid) &(flag).
		return "(sc_eventid) &(" + _naming.access(it) + ")";
	}

	protected CharSequence _code(LocalVariableDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		// The C type comes from the variable's type specifier.
		_builder.append(_iCodegenTypeSystemAccess.getTargetLanguageName(it.getVariable().getTypeSpecifier()));
		_builder.append(" ");
		_builder.append(_naming.access(it.getVariable()));
		Expression initialValue = it.getInitialValue();
		if (initialValue != null) {
			_builder.append(" = ");
			_builder.append(_cExpressionsGenerator.code(initialValue));
		}
		_builder.append(";");
		return _builder;
	}

	protected CharSequence _code(Return it) {
		if (it.getValue() != null) {
			return "return " + _cExpressionsGenerator.code(it.getValue()) + ";";
		}
		return "return;";
	}

	/**
	 * Entering and exiting a state and the begin and end of the run cycle are traced.
	 */
	protected CharSequence _code(Trace it) {
		if (it instanceof TraceStateEntered) {
			return _traceCode.trace("sc_trace_state_entered", _naming.stateName(((TraceStateEntered) it).getState()), "sc_null") + ";";
		}
		if (it instanceof TraceStateExited) {
			return _traceCode.trace("sc_trace_state_exited", _naming.stateName(((TraceStateExited) it).getState()), "sc_null") + ";";
		}
		if (it instanceof TraceBeginRunCycle) {
			// Run-cycle traces carry no state, so 0 and sc_null are passed.
			return _traceCode.trace("sc_trace_run_cycle_start", "0", "sc_null") + ";";
		}
		if (it instanceof TraceEndRunCycle) {
			return _traceCode.trace("sc_trace_run_cycle_end", "0", "sc_null") + ";";
		}
		// Other trace kinds yield no code, and a sequence drops them.
		return "";
	}

	public CharSequence code(Step it) {
		// The first matching type wins, so a subtype must be tested before its supertype; unknown
		// step types become a comment, and null throws.
		if (it instanceof CheckRef) {
			return _code((CheckRef) it);
		} else if (it instanceof Check) {
			return _code((Check) it);
		} else if (it instanceof Sequence) {
			return _code((Sequence) it);
		} else if (it instanceof Call) {
			return _code((Call) it);
		} else if (it instanceof If) {
			return _code((If) it);
		} else if (it instanceof Execution) {
			return _code((Execution) it);
		} else if (it instanceof Statement) {
			return _code((Statement) it);
		} else if (it instanceof EnterState) {
			return _code((EnterState) it);
		} else if (it instanceof ExitState) {
			return _code((ExitState) it);
		} else if (it instanceof StateSwitch) {
			return _code((StateSwitch) it);
		} else if (it instanceof SaveHistory) {
			return _code((SaveHistory) it);
		} else if (it instanceof HistoryEntry) {
			return _code((HistoryEntry) it);
		} else if (it instanceof ScheduleTimeEvent) {
			return _code((ScheduleTimeEvent) it);
		} else if (it instanceof UnscheduleTimeEvent) {
			return _code((UnscheduleTimeEvent) it);
		} else if (it instanceof LocalVariableDefinition) {
			return _code((LocalVariableDefinition) it);
		} else if (it instanceof Return) {
			return _code((Return) it);
		} else if (it instanceof Trace) {
			return _code((Trace) it);
		} else if (it != null) {
			return _code(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it).toString());
		}
	}
}
