package com.syvilia.base.expressions.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AdditiveOperator;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MultiplicativeOperator;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.PostFixOperator;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.ShiftExpression;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.LazyPopulatedSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

/**
 * The expression interpreter on expressions over an execution context with an interface iface of
 * an integer variable x, a real variable r and an integer event e (slots with the fqNames iface.x...).
 */
public class ExpressionInterpreterTest {

	private final ExpressionsFactory factory = ExpressionsFactory.eINSTANCE;
	private final SRuntimeFactory runtime = SRuntimeFactory.eINSTANCE;
	private IExpressionInterpreter interpreter;
	private ExpressionBuilder exp;
	private TypeBuilder types;
	private ExecutionContext context;
	private Property x;
	private Property r;
	private Property unknown;
	private Event e;

	@BeforeEach
	public void setUp() {
		Injector injector = Guice.createInjector(binder -> {
			binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance());
			// Gives x the qualified name iface.x, which the resolver must find among the slot
			// fqNames.
			binder.bind(IQualifiedNameProvider.class).to(DefaultDeclarativeQualifiedNameProvider.class);
		});
		interpreter = injector.getInstance(IExpressionInterpreter.class);
		exp = injector.getInstance(ExpressionBuilder.class);
		types = injector.getInstance(TypeBuilder.class);

		ComplexType iface = types._complexType("iface");
		x = types._variable("x", types._integer());
		r = types._variable("r", types._real());
		// Declared in iface but given no slot, for the error cases.
		unknown = types._variable("unknown", types._integer());
		e = types._event("e");
		// The event carries an integer value.
		e.setTypeSpecifier(types._typeSpecifier(types._integer()));
		iface.getFeatures().add(x);
		iface.getFeatures().add(r);
		iface.getFeatures().add(unknown);
		iface.getFeatures().add(e);

		context = runtime.createExecutionContext();
		CompositeSlot ifaceSlot = slot(runtime.createCompositeSlot(), "iface", null, null);
		// Integer slots hold Long values and real slots hold Double values; x starts at 0, r at
		// 0.0.
		ifaceSlot.getSlots().add(slot(runtime.createExecutionVariable(), "x", types._integer(), 0L));
		ifaceSlot.getSlots().add(slot(runtime.createExecutionVariable(), "r", types._real(), 0.0));
		// The event's value stays null until it is raised.
		ifaceSlot.getSlots().add(slot(runtime.createExecutionEvent(), "e", types._integer(), null));
		context.getSlots().add(ifaceSlot);
	}

	@Test
	public void arithmeticFollowsTheTypes() {
		// Integer division truncates: 7 / 2 = 3 and 7 % 2 = 1, while 7 / 2.0 = 3.5.
		assertValue(3L, binary(factory.createNumericalMultiplyDivideExpression(), MultiplicativeOperator.DIV, exp._integer(7), exp._integer(2)));
		assertValue(1L, binary(factory.createNumericalMultiplyDivideExpression(), MultiplicativeOperator.MOD, exp._integer(7), exp._integer(2)));
		assertValue(3.5, binary(factory.createNumericalMultiplyDivideExpression(), MultiplicativeOperator.DIV, exp._integer(7), exp._value(2.0)));
		assertValue(3.5, binary(factory.createNumericalAddSubtractExpression(), AdditiveOperator.PLUS, exp._integer(1), exp._value(2.5)));
		// A string plus an integer concatenates: "a" + 1 = "a1".
		assertValue("a1", binary(factory.createNumericalAddSubtractExpression(), AdditiveOperator.PLUS, exp._string("a"), exp._integer(1)));
		ShiftExpression shift = factory.createShiftExpression();
		// With no operator set, the shift expression shifts left: 1 << 3 = 8.
		assertValue(8L, binary(shift, null, exp._integer(1), exp._integer(3)));
		BinaryExpression and = factory.createBitwiseAndExpression();
		// 6 & 3 = 2 (110 & 011 = 010).
		assertValue(2L, binary(and, null, exp._integer(6), exp._integer(3)));
		InterpreterException error = assertThrows(InterpreterException.class, () -> interpreter.evaluate(
				binary(factory.createNumericalMultiplyDivideExpression(), MultiplicativeOperator.DIV, exp._integer(1), exp._integer(0)), context));
		assertEquals("Division by zero.", error.getMessage());
	}

	@Test
	public void logicAndComparisonGiveBooleans() {
		// Integer and real compare by value, so 1 == 1.0 holds.
		assertValue(true, binary(factory.createLogicalRelationExpression(), RelationalOperator.EQUALS, exp._integer(1), exp._value(1.0)));
		assertValue(false, binary(factory.createLogicalRelationExpression(), RelationalOperator.GREATER, exp._integer(1), exp._value(1.5)));
		assertValue(true, binary(factory.createLogicalOrExpression(), null, exp._false(), exp._true()));
		// the right operand is not evaluated, so the unknown reference does no harm
		assertValue(false, binary(factory.createLogicalAndExpression(), null, exp._false(), exp._ref(unknown)));
		// x is still 0 here, so x != 3 holds.
		assertValue(true, exp._notEquals(exp._ref(x), exp._integer(3)));
		var conditional = factory.createConditionalExpression();
		conditional.setCondition(exp._true());
		conditional.setTrueCase(exp._string("yes"));
		conditional.setFalseCase(exp._string("no"));
		assertValue("yes", conditional);
	}

	@Test
	public void assignmentsWriteTheVariable() {
		// The assignments build on each other: x = 5, then 5 + 7 = 12, 12 / 2 = 6, 6 << 2 = 24.
		assertValue(5L, exp._assign(exp._ref(x), exp._integer(5)));
		assertEquals(5L, variable("iface.x").getValue());
		assertValue(12L, compound(x, AssignmentOperator.ADD_ASSIGN, exp._integer(7)));
		assertValue(6L, compound(x, AssignmentOperator.DIV_ASSIGN, exp._integer(2)));
		assertValue(24L, compound(x, AssignmentOperator.LEFT_SHIFT_ASSIGN, exp._integer(2)));
		// the value takes the type of the variable: an integer assigned to a real
		assertValue(2.0, exp._assign(exp._ref(r), exp._integer(2)));
		assertTrue(variable("iface.r").getValue() instanceof Double);
		PostFixUnaryExpression increment = factory.createPostFixUnaryExpression();
		increment.setOperand(exp._ref(x));
		increment.setOperator(PostFixOperator.INCREMENT);
		// A postfix increment yields the old value 24 and leaves 25 in the variable.
		assertValue(24L, increment);
		assertEquals(25L, variable("iface.x").getValue());
	}

	@Test
	public void raisingAnEventSetsItsValue() {
		ExecutionEvent event = (ExecutionEvent) context.getSlot("iface.e");
		// A reference to an event that has not been raised evaluates to false.
		assertValue(false, exp._ref(e));
		EventRaisingExpression raise = factory.createEventRaisingExpression();
		raise.setEvent(exp._ref(e));
		// The event's value is 40 + 2 = 42, stored as a Long.
		raise.setValue(binary(factory.createNumericalAddSubtractExpression(), AdditiveOperator.PLUS, exp._integer(40), exp._integer(2)));
		interpreter.evaluate(raise, context);
		assertTrue(event.isRaised());
		assertEquals(42L, event.getValue());
		assertValue(true, exp._ref(e));
		EventValueReferenceExpression valueOf = factory.createEventValueReferenceExpression();
		valueOf.setValue(exp._ref(e));
		assertValue(42L, valueOf);
		// The raise is recorded exactly once in the context.
		assertEquals(1, context.getRaisedEvents().size());
	}

	@Test
	public void aFeatureCallResolvesInTheOwnersSlot() {
		ComplexType point = types._complexType("Point");
		Property px = types._variable("px", types._integer());
		point.getFeatures().add(px);
		Property p = types._variable("p", point);
		((ComplexType) x.eContainer()).getFeatures().add(p);
		LazyPopulatedSlot pSlot = slot(runtime.createLazyPopulatedSlot(), "p", point, null);
		// The px slot, holding 3, only appears when the populator runs.
		pSlot.setPopulator((slot, slots) -> slots.add(slot(runtime.createExecutionVariable(), "px", types._integer(), 3L)));
		((CompositeSlot) context.getSlot("iface")).getSlots().add(pSlot);
		// No px slot exists before the evaluation.
		assertEquals(0, pSlot.getSlots(false).size());
		// p.px = p.px + 1 reads 3 and writes 4.
		assertValue(4L, exp._assign(exp._dot(exp._ref(p), px), binary(factory.createNumericalAddSubtractExpression(),
				AdditiveOperator.PLUS, exp._dot(exp._ref(p), px), exp._integer(1))));
		// Both feature calls share one populated px slot.
		assertEquals(1, pSlot.getSlots().size());
	}

	@Test
	public void aReferenceWithoutSlotIsAnError() {
		InterpreterException error = assertThrows(InterpreterException.class,
				() -> interpreter.evaluate(exp._assign(exp._ref(unknown), exp._integer(1)), context));
		// The message names the unresolved property.
		assertEquals("Could not resolve the execution slot of 'unknown'.", error.getMessage());
	}

	private void assertValue(Object expected, Expression expression) {
		assertEquals(expected, interpreter.evaluate(expression, context));
	}

	private ExecutionVariable variable(String fqName) {
		return context.getVariable(fqName);
	}

	private AssignmentExpression compound(Property variable, AssignmentOperator operator, Expression value) {
		AssignmentExpression assignment = exp._assign(exp._ref(variable), value);
		assignment.setOperator(operator);
		return assignment;
	}

	/**
	 * The operator is cast to the enum of the expression's kind. Pass null for kinds that get no
	 * operator set here.
	 */
	private Expression binary(BinaryExpression expression, Object operator, Expression left, Expression right) {
		expression.setLeftOperand(left);
		expression.setRightOperand(right);
		if (expression instanceof NumericalMultiplyDivideExpression) {
			((NumericalMultiplyDivideExpression) expression).setOperator((MultiplicativeOperator) operator);
		} else if (expression instanceof NumericalAddSubtractExpression) {
			((NumericalAddSubtractExpression) expression).setOperator((AdditiveOperator) operator);
		} else if (expression instanceof LogicalRelationExpression) {
			((LogicalRelationExpression) expression).setOperator((RelationalOperator) operator);
		}
		return expression;
	}

	/**
	 * Every slot except iface gets the fqName "iface." + name, so px becomes iface.px.
	 */
	private <T extends ExecutionSlot> T slot(T slot, String name, Type type, Object value) {
		slot.setName(name);
		slot.setFqName(name.equals("iface") ? name : "iface." + name);
		slot.setType(type);
		slot.setValue(value);
		return slot;
	}
}
