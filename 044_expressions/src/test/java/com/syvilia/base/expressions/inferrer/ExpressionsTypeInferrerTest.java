package com.syvilia.base.expressions.inferrer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AdditiveOperator;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MultiplicativeOperator;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer.InferenceResult;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;

/**
 * The expressions type inferrer on valid and invalid expressions over the generic type system.
 */
public class ExpressionsTypeInferrerTest {

	/**
	 * Creates the expressions that the builder has no helper for.
	 */
	private final ExpressionsFactory factory = ExpressionsFactory.eINSTANCE;
	private ExpressionsTypeInferrer inferrer;
	private ExpressionBuilder exp;
	private TypeBuilder types;
	private ListBasedValidationIssueAcceptor acceptor;

	@BeforeEach
	public void setUp() {
		// Every expected type name in these tests comes from the generic type system bound here.
		Injector injector = Guice.createInjector(binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance()));
		inferrer = injector.getInstance(ExpressionsTypeInferrer.class);
		exp = injector.getInstance(ExpressionBuilder.class);
		types = injector.getInstance(TypeBuilder.class);
		// A fresh acceptor per test, so issues from one test never show up in another.
		acceptor = new ListBasedValidationIssueAcceptor();
	}

	@Test
	public void literalsHaveTheBuiltInTypes() {
		assertType(ITypeSystem.BOOLEAN, exp._true());
		assertType(ITypeSystem.INTEGER, exp._integer(42));
		assertType(ITypeSystem.STRING, exp._string("s"));
		assertType(ITypeSystem.NULL, exp._null());
		// A hex literal wrapped as a value expression still infers integer.
		HexLiteral hex = factory.createHexLiteral();
		hex.setValue(0x1F);
		assertType(ITypeSystem.INTEGER, value(hex));
		assertType(ITypeSystem.REAL, exp._value(2.5));
		// A float literal infers real, the same as a double.
		assertType(ITypeSystem.REAL, exp._value(1.5f));
		assertNoIssues();
	}

	@Test
	public void arithmeticGivesTheCommonType() {
		// integer + integer stays integer, while integer + real gives real.
		assertType(ITypeSystem.INTEGER, binary(factory.createNumericalAddSubtractExpression(), exp._integer(1), exp._integer(2)));
		assertType(ITypeSystem.REAL, binary(factory.createNumericalAddSubtractExpression(), exp._integer(1), exp._value(2.0)));
		ParenthesizedExpression sum = factory.createParenthesizedExpression();
		sum.setExpression(binary(factory.createNumericalAddSubtractExpression(), exp._integer(1), exp._integer(2)));
		// The parenthesized sum stays integer; multiplying it by 2.0 makes the result real.
		assertType(ITypeSystem.REAL, binary(factory.createNumericalMultiplyDivideExpression(), sum, exp._value(2.0)));
		assertNoIssues();
	}

	@Test
	public void arithmeticOnNonNumericOperandsIsAnError() {
		// binary sets PLUS, which is why the message names '+'.
		BinaryExpression sum = binary(factory.createNumericalAddSubtractExpression(), exp._integer(1), exp._true());
		inferrer.infer(sum, acceptor);
		assertIssues("Arithmetic operator '+' may only be applied on numeric types, not on integer and boolean.");

		// A new acceptor, so the next assertion sees only the issue of the product.
		acceptor = new ListBasedValidationIssueAcceptor();
		NumericalMultiplyDivideExpression product = factory.createNumericalMultiplyDivideExpression();
		product.setOperator(MultiplicativeOperator.MUL);
		product.setLeftOperand(exp._string("a"));
		product.setRightOperand(exp._integer(2));
		inferrer.infer(product, acceptor);
		assertIssues(String.format(ExpressionsTypeInferrer.ARITHMETIC_OPERATORS, "*", "string", "integer"));
	}

	@Test
	public void logicalOperatorsNeedBooleans() {
		assertType(ITypeSystem.BOOLEAN, binary(factory.createLogicalAndExpression(), exp._true(), exp._false()));
		assertNoIssues();

		// Issues pile up in the acceptor in inference order, so both are checked together below.
		inferrer.infer(binary(factory.createLogicalOrExpression(), exp._integer(1), exp._true()), acceptor);
		LogicalNotExpression not = factory.createLogicalNotExpression();
		not.setOperand(exp._string("a"));
		inferrer.infer(not, acceptor);
		assertIssues("Logical operator '||' may only be applied on boolean types, not on integer and boolean.",
				"Logical operator '!' may only be applied on boolean types, not on string.");
	}

	@Test
	public void comparisonsAreBoolean() {
		LogicalRelationExpression smaller = factory.createLogicalRelationExpression();
		smaller.setOperator(RelationalOperator.SMALLER);
		smaller.setLeftOperand(exp._integer(1));
		// Comparing an integer with a real gives no issue.
		smaller.setRightOperand(exp._value(2.0));
		assertType(ITypeSystem.BOOLEAN, smaller);
		// A string may be compared with null.
		assertType(ITypeSystem.BOOLEAN, exp._notEquals(exp._string("a"), exp._null()));
		assertNoIssues();

		inferrer.infer(exp._notEquals(exp._integer(1), exp._true()), acceptor);
		assertIssues("Comparison operator '!=' may only be applied on compatible types, not on integer and boolean.");
	}

	@Test
	public void conditionalNeedsABooleanConditionAndGivesTheCommonType() {
		ConditionalExpression conditional = factory.createConditionalExpression();
		conditional.setCondition(exp._true());
		conditional.setTrueCase(exp._integer(1));
		conditional.setFalseCase(exp._value(2.0));
		assertType(ITypeSystem.REAL, conditional);
		assertNoIssues();

		// Both the condition and the two cases are checked. The condition's issue comes first,
		// then the failed common type of integer and string.
		conditional.setCondition(exp._integer(1));
		conditional.setFalseCase(exp._string("s"));
		inferrer.infer(conditional, acceptor);
		assertIssues("Condition must be of type boolean, not integer.", "Could not determine a common type for integer and string.");
	}

	@Test
	public void assignmentsNeedAssignableValues() {
		Property x = types._variable("x", types._integer());
		assertType(ITypeSystem.INTEGER, exp._assign(exp._ref(x), exp._integer(1)));
		AssignmentExpression add = exp._assign(exp._ref(x), exp._integer(2));
		add.setOperator(AssignmentOperator.ADD_ASSIGN);
		assertType(ITypeSystem.INTEGER, add);
		assertNoIssues();

		// A real is not assignable to an integer variable, and neither is a boolean.
		inferrer.infer(exp._assign(exp._ref(x), exp._value(1.5)), acceptor);
		inferrer.infer(exp._assign(exp._ref(x), exp._true()), acceptor);
		assertIssues("Assignment operator '=' may only be applied on compatible types, not on integer and real.",
				"Assignment operator '=' may only be applied on compatible types, not on integer and boolean.");
	}

	@Test
	public void referencesAndCallsHaveTheDeclaredType() {
		ComplexType point = types._complexType("Point");
		Property px = types._variable("x", types._real());
		point.getFeatures().add(px);
		Property p = types._variable("p", point);
		// An array of integers, given as an array type specifier with an integer type argument.
		Property a = types._variable("a", types._typeSpecifier(types._array(), types._typeSpecifier(types._integer())));
		Operation f = types._param(types._op("f", types._boolean()), "i", types._integer());

		assertType("Point", exp._ref(p));
		assertType(ITypeSystem.REAL, exp._dot(exp._ref(p), px));
		assertType(ITypeSystem.INTEGER, exp._ref_array(a, exp._integer(0)));
		assertType(ITypeSystem.BOOLEAN, exp._ref(f, exp._integer(1)));
		assertNoIssues();

		// The expected messages follow the order of these four infer calls.
		inferrer.infer(exp._ref(f, exp._true()), acceptor);
		inferrer.infer(exp._ref(f), acceptor);
		inferrer.infer(exp._ref_array(a, exp._string("i")), acceptor);
		// Indexing a variable of a complex type is rejected.
		inferrer.infer(exp._ref_array(p, exp._integer(0)), acceptor);
		assertIssues("Argument for parameter 'i' must be of type integer, not boolean.",
				"Wrong number of arguments for 'f': expected 1, not 0.",
				"Array index must be of type integer, not string.",
				"Array access is only possible on arrays, not on Point.");
	}

	@Test
	public void castsNeedRelatedTypes() {
		TypeCastExpression cast = factory.createTypeCastExpression();
		// Casting real to integer is allowed; boolean to integer is not.
		cast.setOperand(exp._value(1.5));
		cast.setTypeSpecifier(types._typeSpecifier(types._integer()));
		assertType(ITypeSystem.INTEGER, cast);
		assertNoIssues();

		cast.setOperand(exp._true());
		inferrer.infer(cast, acceptor);
		assertIssues("Cannot cast from boolean to integer.");
	}

	@Test
	public void initializationsTakeTheTypeOfTheirContext() {
		ComplexType point = types._complexType("Point");
		point.getFeatures().add(types._variable("x", types._integer()));
		point.getFeatures().add(types._variable("y", types._real()));
		// Initialization values go to the features by position: 1 to x, 2 to y. An integer is
		// accepted for the real y.
		Property p = types._variable("p", point, exp._initialization(List.of(exp._integer(1), exp._integer(2))));
		assertType("Point", p.getInitialValue());
		assertType("Point", p);
		assertNoIssues();

		p.setInitialValue(exp._initialization(List.of(exp._integer(1), exp._true())));
		inferrer.infer(p, acceptor);
		// The boolean is the second value, position 1, which goes to y, a real.
		assertIssues("Value of '1' must be of type real, not boolean.");
	}

	/**
	 * Only the type's name is compared, so a complex type is checked by its name, e.g. "Point".
	 */
	private void assertType(String expectedTypeName, EObject element) {
		InferenceResult result = inferrer.infer(element, acceptor);
		assertEquals(expectedTypeName, result.getType().getName());
	}

	private void assertNoIssues() {
		assertTrue(acceptor.getIssues().isEmpty(), () -> acceptor.getIssues().toString());
	}

	private void assertIssues(String... messages) {
		List<String> actual = acceptor.getIssues().stream().map(issue -> issue.getMessage()).collect(Collectors.toList());
		// Both the order and the number of messages must match exactly.
		assertEquals(List.of(messages), actual);
	}

	/**
	 * Only add/subtract gets an operator set (PLUS); other expressions keep the operator they were
	 * created with.
	 */
	private BinaryExpression binary(BinaryExpression expression, Expression left, Expression right) {
		if (expression instanceof NumericalAddSubtractExpression) {
			((NumericalAddSubtractExpression) expression).setOperator(AdditiveOperator.PLUS);
		}
		expression.setLeftOperand(left);
		expression.setRightOperand(right);
		return expression;
	}

	private PrimitiveValueExpression value(Literal literal) {
		PrimitiveValueExpression expression = factory.createPrimitiveValueExpression();
		expression.setValue(literal);
		return expression;
	}
}
