package com.syvilia.base.expressions.interpreter.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AdditiveOperator;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.MultiplicativeOperator;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

/**
 * Expression executions run by a context that runs each instruction as it is issued, over a
 * composite slot of an integer variable x, a real variable r and an event e.
 */
public class ExpressionExecutionTest {

	private final ExpressionsFactory factory = ExpressionsFactory.eINSTANCE;
	private final SRuntimeFactory runtime = SRuntimeFactory.eINSTANCE;
	private ExpressionExecution execution;
	private ExpressionBuilder exp;
	private TypeBuilder types;
	private TestContext context;
	private Property x;
	private Property r;
	private Event e;

	@BeforeEach
	public void setUp() {
		// The execution, the expression builder and the type builder all get this one generic type
		// system, so the types built here are the ones the execution knows.
		var injector = Guice.createInjector(binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance()));
		execution = injector.getInstance(ExpressionExecution.class);
		exp = injector.getInstance(ExpressionBuilder.class);
		types = injector.getInstance(TypeBuilder.class);
		x = types._variable("x", types._integer());
		r = types._variable("r", types._real());
		e = types._event("e");
		CompositeSlot scope = runtime.createCompositeSlot();
		// The tests reach slots by index (r is 1 and e is 2), so the order of these three lines
		// matters. x starts at 1, which makes 7 / x give 7.
		scope.getSlots().add(slot(runtime.createExecutionVariable(), "x", types._integer(), 1L));
		scope.getSlots().add(slot(runtime.createExecutionVariable(), "r", types._real(), 0.0));
		// The event has no value until it is raised.
		scope.getSlots().add(slot(runtime.createExecutionEvent(), "e", types._integer(), null));
		context = new TestContext(scope, execution);
		execution.setContext(context);
	}

	@Test
	public void operatorsAndAssignments() {
		NumericalMultiplyDivideExpression division = factory.createNumericalMultiplyDivideExpression();
		division.setOperator(MultiplicativeOperator.DIV);
		division.setLeftOperand(exp._integer(7));
		division.setRightOperand(exp._ref(x));
		assertEquals(7L, run(division));
		// x is still 1 after the division, so x *= 4 makes it 4 and yields 4L.
		AssignmentExpression assignment = exp._assign(exp._ref(x), exp._integer(4));
		assignment.setOperator(AssignmentOperator.MULT_ASSIGN);
		assertEquals(4L, run(assignment));
		// The integer 3 assigned to the real r is expected to be stored and returned as the real
		// 3.0.
		assertEquals(3.0, run(exp._assign(exp._ref(r), exp._integer(3))));
		assertEquals(3.0, ((ExecutionVariable) context.scope.getSlots().get(1)).getValue());
		ConditionalExpression conditional = factory.createConditionalExpression();
		// x is 4 by now, so the condition is false and the false case is chosen.
		conditional.setCondition(exp._notEquals(exp._ref(x), exp._integer(4)));
		conditional.setTrueCase(exp._string("other"));
		conditional.setFalseCase(exp._string("four"));
		assertEquals("four", run(conditional));
		// Each run pops the result it reads, so no value is left on the stack.
		assertTrue(context.values.isEmpty());
	}

	@Test
	public void raisingAndShortCircuit() {
		EventRaisingExpression raise = factory.createEventRaisingExpression();
		raise.setEvent(exp._ref(e));
		NumericalAddSubtractExpression sum = factory.createNumericalAddSubtractExpression();
		sum.setOperator(AdditiveOperator.PLUS);
		sum.setLeftOperand(exp._ref(x));
		sum.setRightOperand(exp._integer(1));
		raise.setValue(sum);
		// setUp runs again before each test, so x is 1 here and the event carries 1 + 1 = 2. The
		// raise itself pushes no value.
		assertNull(run(raise));
		ExecutionEvent event = (ExecutionEvent) context.scope.getSlots().get(2);
		assertTrue(event.isRaised());
		assertEquals(2L, event.getValue());
		// the event stands for whether it is raised; the right operand is never resolved
		LogicalOrExpression or = factory.createLogicalOrExpression();
		or.setLeftOperand(exp._ref(e));
		or.setRightOperand(exp._ref(types._variable("unknown", types._integer())));
		assertEquals(true, run(or));
		// On its own the unknown name does get resolved, and that is expected to throw.
		assertThrows(InterpreterException.class, () -> run(exp._ref(types._variable("unknown", types._integer()))));
	}

	private Object run(Expression expression) {
		context.exec(expression);
		// An empty stack means the expression left no result. A popped slot is turned into its
		// value.
		return context.values.isEmpty() ? null : context.getValue(context.popValue());
	}

	private <T extends ExecutionSlot> T slot(T slot, String name, com.syvilia.base.types.Type type, Object value) {
		slot.setName(name);
		slot.setFqName(name);
		slot.setType(type);
		slot.setValue(value);
		return slot;
	}

	/**
	 * Runs each instruction as it is issued, which keeps their order; resolves names in one scope.
	 */
	private static class TestContext implements IInterpreter.Context {

		final CompositeSlot scope;
		final BaseExecution execution;
		final ValueSemantics semantics = new ValueSemantics();
		final Deque<Object> values = new ArrayDeque<>();

		TestContext(CompositeSlot scope, BaseExecution execution) {
			this.scope = scope;
			this.execution = execution;
		}

		@Override
		public Object resolve(Object owner, Object symbol) {
			// A null owner means the single scope of the test.
			CompositeSlot composite = owner == null ? scope : (CompositeSlot) owner;
			// The first slot with that name, or null if there is none.
			return composite.getSlots().stream().filter(slot -> slot.getName().equals(symbol)).findFirst().orElse(null);
		}

		@Override
		public void exec(Object program) {
			execution.execution(program);
		}

		@Override
		public void execute(Runnable action) {
			// Runs at once, so instructions take effect in the order they are issued.
			action.run();
		}

		@Override
		public void delegate(Object program) {
			// Delegation is not supported here; a program that needs it makes the test fail.
			throw new InterpreterException("Cannot delegate " + program);
		}

		@Override
		public void pushValue(Object value) {
			// ArrayDeque does not accept null, so null is pushed as the NULL marker, and popValue
			// turns it back into null.
			values.push(value == null ? IInterpreter.Null.NULL : value);
		}

		@Override
		public Object popValue() {
			Object value = values.pop();
			return value == IInterpreter.Null.NULL ? null : value;
		}

		@Override
		public Object getValue(Object slot) {
			return slot == null ? null : semantics.asValue(slot);
		}

		@Override
		public void setValue(Object slot, Object value) {
			semantics.setValue(slot, value);
		}

		@Override
		public void raise(Object event, Object value) {
			// The value is stored before the event is marked raised.
			setValue(event, value);
			((ExecutionEvent) event).setRaised(true);
		}

		@Override
		public Object call(Object call, List<Object> arguments) {
			// A call yields a copy of its arguments, so a test can see what was passed.
			return new ArrayList<>(arguments);
		}
	}
}
