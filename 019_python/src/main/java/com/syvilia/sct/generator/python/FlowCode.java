package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.python.naming.Naming;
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
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sexec.concepts.SuperStep;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.Arrays;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The Python statements of the steps of a flow, written as the body of a method of the state
 * machine class (<code>self</code> is the state machine). A call of a step calls the function
 * {@link #functionName(Step)} that {@link com.syvilia.sct.generator.python.submodules.InternalFunctionsGenerator}
 * defines for it; a call of a method's body calls the method.
 */
public class FlowCode {

	@Inject @Extension
	protected Naming _naming;

	@Inject @Extension
	protected PythonExpressionsGenerator _pythonExpressionsGenerator;

	@Inject @Extension
	protected PythonMultiStatemachineFunctionProvider _functionProvider;

	@Inject @Extension
	protected SExecExtensions _sExecExtensions;

	@Inject @Extension
	protected SuperStep _superStep;

	/**
	 * The name of the Python function that performs a step which is called.
	 */
	public String functionName(Step it) {
		// The leading double underscore makes Python mangle the name, so the step function is
		// private to the state machine class; calls from its own methods as self.__name() still
		// resolve.
		return "__" + _naming.functionName(it);
	}

	/**
	 * The name of the Python method of a flow's method: its API name (<code>enter</code>,
	 * <code>exit</code>, <code>run_cycle</code>) or a private name.
	 */
	public String functionName(Method it) {
		// API methods keep the name their callers use outside the class; every other method gets
		// its short name.
		if (_naming.isAPI(it)) {
			return _functionProvider.getFunctionId(it);
		}
		return _naming.methodShortName(it);
	}

	/**
	 * The method whose body the step is, or null.
	 */
	public Method bodyOf(Step it) {
		// The containing feature is checked too: a step that a method holds in any feature other
		// than its body is not that method's body.
		if (it.eContainer() instanceof Method && it.eContainingFeature() == SexecPackage.Literals.METHOD__BODY) {
			return (Method) it.eContainer();
		}
		return null;
	}

	/**
	 * The code of the step, or "pass" if it has none: a Python block must hold a statement.
	 */
	public CharSequence block(Step it) {
		// A null step, such as an absent then step, gives "pass" as well; code() would throw on
		// null.
		CharSequence code = it == null ? "" : code(it);
		// Whitespace-only code counts as none, e.g. a Trace, or a sequence of steps that all write
		// nothing.
		if (code.toString().isBlank()) {
			return "pass";
		}
		return code;
	}

	/**
	 * Step kinds without a case of their own become a Python comment naming the step's EClass.
	 */
	protected CharSequence _code(Step it) {
		return "# " + it.eClass().getName() + " is not supported";
	}

	/**
	 * The steps one after the other; steps without code leave no line.
	 */
	protected CharSequence _code(Sequence it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Step step : it.getSteps()) {
			// Nested builders end with a line break; stripping it lets newLineIfNotEmpty add
			// exactly one, so nested sequences leave no blank lines.
			String code = code(step).toString().stripTrailing();
			if (!code.isBlank()) {
				_builder.append(code);
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	protected CharSequence _code(Call it) {
		// A called step that is a method's body is called through the method's name, not through a
		// step function.
		Method method = bodyOf(it.getStep());
		if (method != null) {
			return "self." + functionName(method) + "()";
		}
		return "self." + functionName(it.getStep()) + "()";
	}

	protected CharSequence _code(Check it) {
		return _pythonExpressionsGenerator.code(it.getCondition());
	}

	protected CharSequence _code(CheckRef it) {
		return code(it.getCheck());
	}

	/**
	 * An if whose else step is an if again continues with elif, so that a chain of transitions
	 * stays at one indentation level.
	 */
	protected CharSequence _code(If it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("if ");
		_builder.append(code(it.getCheck()));
		_builder.append(":");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		// Appending with the indentation "\t" indents every further line of the block as well, so
		// nested blocks keep their depth.
		_builder.append(block(it.getThenStep()), "\t");
		_builder.newLineIfNotEmpty();
		Step elseStep = it.getElseStep();
		// "el" followed by the nested if's "if ..." gives "elif ...". Its own elif and else lines
		// come out unindented, so "if a / else if b / else" becomes if, elif, else at one level.
		if (elseStep instanceof If) {
			_builder.append("el");
			_builder.append(code(elseStep));
			_builder.newLineIfNotEmpty();
		} else if (elseStep != null && !code(elseStep).toString().isBlank()) {
			_builder.append("else:");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(block(elseStep), "\t");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	/**
	 * Clearing an event (its <code>clear</code> meta operation) resets its flag.
	 */
	protected CharSequence _code(Execution it) {
		Expression statement = it.getStatement();
		// The event's own expression is its flag, so clearing assigns False to it; any other meta
		// call, or clear on something that is not an event, is written as a plain statement.
		if (statement instanceof MetaCall && isClearEvent((MetaCall) statement)) {
			return _pythonExpressionsGenerator.code(((MetaCall) statement).getOwner()) + " = False";
		}
		return _pythonExpressionsGenerator.statement(statement);
	}

	protected boolean isClearEvent(MetaCall it) {
		// A meta call without a feature is never a clear.
		return it.getFeature() != null && EventProcessing.CLEAR.equals(it.getFeature().getName())
				&& _sExecExtensions.definition(it.getOwner()) instanceof Event;
	}

	protected CharSequence _code(Statement it) {
		return _pythonExpressionsGenerator.statement(it.getExpression());
	}

	protected CharSequence _code(EnterState it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		_builder.append(_naming.stateVector());
		_builder.append("[");
		// Each orthogonal region has its own position in the state vector, given by the state's
		// offset.
		_builder.append(Integer.valueOf(it.getState().getStateVector().getOffset()));
		_builder.append("] = ");
		_builder.append(stateReference(it.getState()));
		_builder.newLineIfNotEmpty();
		// Without super steps this appends "", and the trailing line break left before it is
		// stripped by the enclosing sequence.
		_builder.append(stateChanged(_sExecExtensions.flow(it)));
		return _builder;
	}

	protected CharSequence _code(ExitState it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		_builder.append(_naming.stateVector());
		_builder.append("[");
		_builder.append(Integer.valueOf(it.getState().getStateVector().getOffset()));
		_builder.append("] = ");
		// The null state written on exit is what history entry and the state switches compare
		// against.
		_builder.append(nullStateReference());
		_builder.newLineIfNotEmpty();
		_builder.append(stateChanged(_sExecExtensions.flow(it)));
		return _builder;
	}

	/**
	 * With super steps, entering or exiting a state marks the state configuration as changed.
	 */
	protected CharSequence stateChanged(ExecutionFlow flow) {
		// An empty result leaves no line, since sequences drop blank code.
		if (flow == null || !_superStep.isSuperStepsEnabled(flow)) {
			return "";
		}
		return _pythonExpressionsGenerator.code(_superStep.stateChangedProperty(flow)) + " = True";
	}

	/**
	 * One branch for each case: the state vector position (or the region's history) holds the
	 * case's state.
	 */
	protected CharSequence _code(StateSwitch it) {
		String slot = null;
		ExecutionRegion historyRegion = it.getHistoryRegion();
		// A switch over a region's history compares the saved state in the history vector; any
		// other switch compares the current state at the configuration index.
		if (historyRegion != null) {
			slot = "self." + _naming.historyVector() + "[" + historyRegion.getHistoryVector().getOffset() + "]";
		} else {
			slot = "self." + _naming.stateVector() + "[" + it.getStateConfigurationIdx() + "]";
		}
		StringConcatenation _builder = new StringConcatenation();
		boolean first = true;
		for (StateCase stateCase : it.getCases()) {
			// The first case opens with "if", the rest with "elif". There is no else branch, so
			// nothing runs when no case matches, and a switch without cases writes nothing.
			_builder.append(first ? "if " : "elif ");
			_builder.append(slot);
			_builder.append(" == ");
			_builder.append(stateReference(stateCase.getState()));
			_builder.append(":");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			_builder.append(block(stateCase.getStep()), "\t");
			_builder.newLineIfNotEmpty();
			first = false;
		}
		return _builder;
	}

	protected CharSequence _code(SaveHistory it) {
		ExecutionRegion region = it.getRegion();
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		_builder.append(_naming.historyVector());
		_builder.append("[");
		// The region's current state is copied from its state vector position to its history
		// position, where history entry reads it later.
		_builder.append(Integer.valueOf(region.getHistoryVector().getOffset()));
		_builder.append("] = self.");
		_builder.append(_naming.stateVector());
		_builder.append("[");
		_builder.append(Integer.valueOf(region.getStateVector().getOffset()));
		_builder.append("]");
		return _builder;
	}

	/**
	 * The region is entered by its history if it has one, else by the initial step.
	 */
	protected CharSequence _code(HistoryEntry it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("if self.");
		_builder.append(_naming.historyVector());
		_builder.append("[");
		_builder.append(Integer.valueOf(it.getRegion().getHistoryVector().getOffset()));
		_builder.append("] != ");
		_builder.append(nullStateReference());
		_builder.append(":");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(block(it.getHistoryStep()), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("else:");
		_builder.newLine();
		_builder.append("\t");
		_builder.append(block(it.getInitialStep()), "\t");
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	/**
	 * The timer service calls back <code>time_elapsed</code> with the time event's index after the
	 * time value in milliseconds (and again after each period if it is periodic).
	 */
	protected CharSequence _code(ScheduleTimeEvent it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		_builder.append(_naming.timerService());
		_builder.append(".set_timer(self, ");
		// This index is the event_id that the timer passes back to time_elapsed.
		_builder.append(Integer.valueOf(_sExecExtensions.indexOf(it.getTimeEvent())));
		_builder.append(", ");
		// The time value is in milliseconds; the default timer divides it by 1000.
		_builder.append(_pythonExpressionsGenerator.code(it.getTimeValue()));
		_builder.append(", ");
		_builder.append(it.getTimeEvent().isPeriodic() ? "True" : "False");
		_builder.append(")");
		return _builder;
	}

	protected CharSequence _code(UnscheduleTimeEvent it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		_builder.append(_naming.timerService());
		_builder.append(".unset_timer(self, ");
		_builder.append(Integer.valueOf(_sExecExtensions.indexOf(it.getTimeEvent())));
		_builder.append(")");
		return _builder;
	}

	protected CharSequence _code(LocalVariableDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		// Python has no declarations: the assignment defines the local, and None stands in when
		// there is no initial value, so the name exists all the same.
		_builder.append(_naming.identifier(it.getVariable()));
		_builder.append(" = ");
		if (it.getInitialValue() != null) {
			_builder.append(_pythonExpressionsGenerator.code(it.getInitialValue()));
		} else {
			_builder.append("None");
		}
		return _builder;
	}

	protected CharSequence _code(Return it) {
		if (it.getValue() != null) {
			return "return " + _pythonExpressionsGenerator.code(it.getValue());
		}
		return "return";
	}

	/**
	 * Tracing is not generated for Python.
	 */
	protected CharSequence _code(Trace it) {
		// The empty code makes an enclosing sequence drop the step entirely.
		return "";
	}

	protected String stateReference(ExecutionState it) {
		return "self." + _naming.stateInstance() + "." + _naming.stateName(it);
	}

	protected String nullStateReference() {
		return "self." + _naming.stateInstance() + "." + _naming.getNullStateName();
	}

	/**
	 * More specific step types must stay ahead of their supertypes, so that each reaches its own
	 * case. Any other step reaches the fallback; only null throws.
	 */
	public CharSequence code(Step it) {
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
