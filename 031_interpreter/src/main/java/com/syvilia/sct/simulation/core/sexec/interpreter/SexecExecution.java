package com.syvilia.sct.simulation.core.sexec.interpreter;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;

import com.google.inject.Inject;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.EnterState;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExitState;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.Return;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Statement;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;

/**
 * Breaks the steps of an execution flow into the instructions that the {@link SexecInterpreter}
 * runs; expressions as {@link StextExecution} does. A step leaves nothing on the value stack, a check
 * its boolean value; the value of a statement is dropped.
 */
public class SexecExecution extends StextExecution {

	@Inject
	protected IQualifiedNameProvider qualifiedNameProvider;

	protected SexecInterpreter interpreter() {
		// The SexecInterpreter makes itself this context when it is constructed; any other context
		// fails this cast.
		return (SexecInterpreter) context;
	}

	/**
	 * An element referred to without owner is looked up by its qualified name first (the flow refers
	 * e.g. to a variable of a named interface directly), then by its name.
	 */
	@Override
	protected Object resolve(Object owner, EObject element) {
		if (owner == null) {
			QualifiedName name = qualifiedNameProvider.getFullyQualifiedName(element);
			// With no qualified name, or no slot of that name, the lookup falls back to the
			// superclass's resolution.
			Object slot = name == null ? null : context.resolve(null, name.toString());
			if (slot != null) {
				return slot;
			}
		}
		return super.resolve(owner, element);
	}

	/**
	 * The steps of the sequence in their order.
	 */
	protected void _execution(Sequence sequence) {
		for (Step step : sequence.getSteps()) {
			_exec(step);
		}
	}

	/**
	 * Leaves the value of the condition; no condition is true. A reference to a check leaves that
	 * check's condition.
	 */
	protected void _execution(Check check) {
		// A reference to a missing check falls back to the reference's own condition.
		Expression condition = check instanceof CheckRef && ((CheckRef) check).getCheck() != null
				? ((CheckRef) check).getCheck().getCondition() : check.getCondition();
		if (condition == null) {
			// True is pushed by an instruction, so it reaches the stack in program order, not when
			// the check is broken up.
			_execute(() -> context.pushValue(true));
		} else {
			_exec(condition);
			_value();
		}
	}

	protected void _execution(If step) {
		_exec(step.getCheck());
		// The branch is chosen only when this instruction runs, after the check has left its
		// value. Only then is the chosen step issued.
		_execute(() -> {
			// The check's value is popped here, so an If leaves nothing on the stack.
			Step next = isTrue(context.popValue()) ? step.getThenStep() : step.getElseStep();
			if (next != null) {
				_exec(next);
			}
		});
	}

	protected void _execution(Call call) {
		if (call.getStep() != null) {
			_exec(call.getStep());
		}
	}

	protected void _execution(Execution step) {
		statement(step.getStatement());
	}

	protected void _execution(Statement step) {
		statement(step.getExpression());
	}

	/**
	 * Executes the expression for its effect: its value is dropped.
	 */
	protected void statement(Expression expression) {
		if (expression == null) {
			return;
		}
		_execute(() -> {
			// The depth is taken when the statement runs, not when it is issued, so values pushed
			// before it stay.
			int depth = interpreter().valueStackSize();
			_exec(expression);
			// This is issued after the expression's instructions, so it drops whatever the
			// expression left behind.
			_execute(() -> interpreter().dropValues(depth));
		});
	}

	protected void _execution(EnterState step) {
		_execute(() -> interpreter().enterState(step.getState()));
	}

	protected void _execution(ExitState step) {
		_execute(() -> interpreter().exitState(step.getState()));
	}

	/**
	 * The case of the active state (of the state the region was left in, for history).
	 */
	protected void _execution(StateSwitch step) {
		_execute(() -> {
			// The case is chosen when this instruction runs, from the state vector as the earlier
			// steps have left it.
			Step next = interpreter().stateCase(step);
			if (next != null) {
				_exec(next);
			}
		});
	}

	protected void _execution(SaveHistory step) {
		_execute(() -> interpreter().saveHistory(step.getRegion()));
	}

	/**
	 * The history step if the region has a history, else the initial step.
	 */
	protected void _execution(HistoryEntry step) {
		_execute(() -> {
			// Whether the region has a history is decided when this instruction runs, not when the
			// step is broken up.
			Step next = interpreter().hasHistory(step.getRegion()) ? step.getHistoryStep() : step.getInitialStep();
			if (next != null) {
				_exec(next);
			}
		});
	}

	protected void _execution(ScheduleTimeEvent step) {
		// The time value is evaluated first; scheduling pops its value as the duration.
		_exec(step.getTimeValue());
		_value();
		_execute(() -> interpreter().scheduleTimeEvent(step.getTimeEvent(), context.popValue()));
	}

	protected void _execution(UnscheduleTimeEvent step) {
		_execute(() -> interpreter().unscheduleTimeEvent(step.getTimeEvent()));
	}

	protected void _execution(Trace step) {
		_execute(() -> interpreter().trace(step));
	}

	/**
	 * Leaves the value (if any) and ends the method under way.
	 */
	protected void _execution(Return step) {
		if (step.getValue() != null) {
			_exec(step.getValue());
			_value();
		}
		// This is issued last, so the return value is already on the stack when the frame's
		// remaining instructions are dropped.
		_execute(() -> interpreter().returnFromFrame());
	}

	/**
	 * Steps by their type (a check reference is a check); anything else as an expression.
	 */
	@Override
	public void execution(Object program) {
		// A CheckRef is a Check and is handled by that branch. Anything unmatched goes to the
		// expression execution.
		if (program instanceof Sequence) {
			_execution((Sequence) program);
		} else if (program instanceof Check) {
			_execution((Check) program);
		} else if (program instanceof If) {
			_execution((If) program);
		} else if (program instanceof Call) {
			_execution((Call) program);
		} else if (program instanceof Execution) {
			_execution((Execution) program);
		} else if (program instanceof Statement) {
			_execution((Statement) program);
		} else if (program instanceof EnterState) {
			_execution((EnterState) program);
		} else if (program instanceof ExitState) {
			_execution((ExitState) program);
		} else if (program instanceof StateSwitch) {
			_execution((StateSwitch) program);
		} else if (program instanceof SaveHistory) {
			_execution((SaveHistory) program);
		} else if (program instanceof HistoryEntry) {
			_execution((HistoryEntry) program);
		} else if (program instanceof ScheduleTimeEvent) {
			_execution((ScheduleTimeEvent) program);
		} else if (program instanceof UnscheduleTimeEvent) {
			_execution((UnscheduleTimeEvent) program);
		} else if (program instanceof Trace) {
			_execution((Trace) program);
		} else if (program instanceof Return) {
			_execution((Return) program);
		} else {
			super.execution(program);
		}
	}
}
