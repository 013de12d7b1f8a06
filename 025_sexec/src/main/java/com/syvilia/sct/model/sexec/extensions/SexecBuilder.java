package com.syvilia.sct.model.sexec.extensions;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.EnterState;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.ExitState;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.SexecFactory;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TraceBeginRunCycle;
import com.syvilia.sct.model.sexec.TraceEndRunCycle;

/**
 * Builds steps of the execution model; meant to be nested like the expression builder.
 */
@Singleton
public class SexecBuilder {

	/**
	 * Every model element this builder returns is created through this EMF factory singleton.
	 */
	protected SexecFactory factory = SexecFactory.eINSTANCE;

	@Inject
	protected TypeBuilder typeBuilder;

	/**
	 * A method without return value (void) and without body.
	 */
	public Method _method(String name) {
		Method method = factory.createMethod();
		method.setName(name);
		// The void type specifier marks the method as having no return value; the body stays empty
		// until a caller fills it.
		method.setTypeSpecifier(typeBuilder._typeSpecifier(typeBuilder._void()));
		return method;
	}

	/**
	 * A sequence that stands for a concept by its name, e.g. tracing or the next event of a queue:
	 * a generator puts the concept's code where the sequence is referred to.
	 */
	public Sequence _conceptSequence(String name) {
		Sequence sequence = factory.createSequence();
		sequence.setName(name);
		return sequence;
	}

	/**
	 * Null steps are skipped, so an optional step can be passed inline without a check; the other
	 * steps keep their argument order.
	 */
	public Sequence _sequence(String name, Step... steps) {
		Sequence sequence = _conceptSequence(name);
		for (Step step : steps) {
			if (step != null) {
				sequence.getSteps().add(step);
			}
		}
		return sequence;
	}

	public TraceBeginRunCycle _traceBeginRunCycle() {
		return factory.createTraceBeginRunCycle();
	}

	public TraceEndRunCycle _traceEndRunCycle() {
		return factory.createTraceEndRunCycle();
	}

	public Call _call(Step step) {
		Call call = factory.createCall();
		call.setStep(step);
		return call;
	}

	public Execution _execution(Expression statement) {
		Execution execution = factory.createExecution();
		execution.setStatement(statement);
		return execution;
	}

	public Check _check(Expression condition) {
		Check check = factory.createCheck();
		check.setCondition(condition);
		return check;
	}

	public CheckRef _checkRef(Check check) {
		CheckRef ref = factory.createCheckRef();
		ref.setCheck(check);
		return ref;
	}

	/**
	 * Unlike _sequence, nothing is filtered here: the check and both branches are set as given.
	 */
	public If _if(Check check, Step thenStep, Step elseStep) {
		If ifStep = factory.createIf();
		ifStep.setCheck(check);
		ifStep.setThenStep(thenStep);
		ifStep.setElseStep(elseStep);
		return ifStep;
	}

	public EnterState _enterState(ExecutionState state) {
		EnterState enter = factory.createEnterState();
		enter.setState(state);
		return enter;
	}

	public ExitState _exitState(ExecutionState state) {
		ExitState exit = factory.createExitState();
		exit.setState(state);
		return exit;
	}
}
