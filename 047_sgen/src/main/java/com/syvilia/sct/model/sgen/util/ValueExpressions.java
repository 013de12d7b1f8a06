package com.syvilia.sct.model.sgen.util;

import com.syvilia.base.expressions.expressions.AdditiveOperator;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.UnaryOperator;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * The values of the expressions of a generator model (feature parameter values, property initial values):
 * literals, references to properties of the model, parentheses, string concatenation with +, and + and -
 * on numbers. A value is a Boolean, an Integer, a Float, a Double, a String or null.
 */
public final class ValueExpressions {

	private ValueExpressions() {
	}

	/**
	 * @return the value, or null for no expression and for null
	 * @throws IllegalArgumentException
	 *             for an expression of another kind, a reference to anything but a property, a cycle of
	 *             properties or an operator the operands do not support
	 */
	public static Object evaluate(Expression expression) {
		// A fresh set for each top-level evaluation, so nothing carries over between calls.
		return evaluate(expression, new HashSet<Property>());
	}

	private static Object evaluate(Expression expression, Set<Property> evaluating) {
		if (expression == null) {
			return null;
		}
		if (expression instanceof PrimitiveValueExpression) {
			return value(((PrimitiveValueExpression) expression).getValue());
		}
		if (expression instanceof ParenthesizedExpression) {
			return evaluate(((ParenthesizedExpression) expression).getExpression(), evaluating);
		}
		if (expression instanceof ElementReferenceExpression) {
			EObject reference = ((ElementReferenceExpression) expression).getReference();
			// An unresolved proxy is rejected like any non-property, so unlinked names cannot be
			// evaluated.
			if (!(reference instanceof Property) || reference.eIsProxy()) {
				throw new IllegalArgumentException("Not a property: " + describe(reference));
			}
			Property property = (Property) reference;
			// The set holds the properties on the current path, so a = b together with b = a is a
			// cycle.
			if (!evaluating.add(property)) {
				throw new IllegalArgumentException("The property " + property.getName() + " refers to itself.");
			}
			// A property without an initial value evaluates to null.
			Object value = evaluate(property.getInitialValue(), evaluating);
			// The property is removed after its evaluation, so a + a (the same property side by
			// side) is not taken for a cycle.
			evaluating.remove(property);
			return value;
		}
		if (expression instanceof NumericalUnaryExpression) {
			NumericalUnaryExpression unary = (NumericalUnaryExpression) expression;
			Object operand = evaluate(unary.getOperand(), evaluating);
			// + or - on a non-number, null included, throws below.
			if (unary.getOperator() == UnaryOperator.POSITIVE && operand instanceof Number) {
				return operand;
			}
			if (unary.getOperator() == UnaryOperator.NEGATIVE && operand instanceof Number) {
				return negate((Number) operand);
			}
			throw new IllegalArgumentException("Operator " + unary.getOperator().getLiteral() + " cannot be applied to " + operand + ".");
		}
		if (expression instanceof NumericalAddSubtractExpression) {
			NumericalAddSubtractExpression binary = (NumericalAddSubtractExpression) expression;
			Object left = evaluate(binary.getLeftOperand(), evaluating);
			Object right = evaluate(binary.getRightOperand(), evaluating);
			boolean plus = binary.getOperator() == AdditiveOperator.PLUS;
			// This check comes before the numeric one: 1 + "x" gives "1x". A null operand becomes
			// the text "null", so "a" + null gives "anull".
			if (plus && (left instanceof String || right instanceof String)) {
				return String.valueOf(left) + String.valueOf(right);
			}
			if (left instanceof Number && right instanceof Number) {
				// Subtraction is done as adding the negation: 5 - 3 becomes 5 + (-3).
				return add((Number) left, plus ? (Number) right : negate((Number) right));
			}
			throw new IllegalArgumentException("Operator " + binary.getOperator().getLiteral() + " cannot be applied to " + left + " and " + right + ".");
		}
		// Any other kind of expression, e.g. a comparison, is not a value.
		throw new IllegalArgumentException("Not a value: " + expression.eClass().getName());
	}

	private static Object value(Literal literal) {
		if (literal instanceof BoolLiteral) {
			return ((BoolLiteral) literal).isValue();
		}
		if (literal instanceof IntLiteral) {
			return ((IntLiteral) literal).getValue();
		}
		if (literal instanceof HexLiteral) {
			return ((HexLiteral) literal).getValue();
		}
		if (literal instanceof BinaryLiteral) {
			return ((BinaryLiteral) literal).getValue();
		}
		if (literal instanceof DoubleLiteral) {
			return ((DoubleLiteral) literal).getValue();
		}
		if (literal instanceof FloatLiteral) {
			return ((FloatLiteral) literal).getValue();
		}
		if (literal instanceof StringLiteral) {
			return ((StringLiteral) literal).getValue();
		}
		// Tested last; a missing literal gives null, like the null literal.
		if (literal == null || literal instanceof NullLiteral) {
			return null;
		}
		throw new IllegalArgumentException("Not a value: " + literal.eClass().getName());
	}

	private static Number negate(Number number) {
		if (number instanceof Integer) {
			// negateExact throws ArithmeticException for -2147483648, where plain negation would
			// return the same value.
			return Math.negateExact((Integer) number);
		}
		if (number instanceof Float) {
			return -(Float) number;
		}
		// Double and any other Number become a double.
		return -number.doubleValue();
	}

	/** int + int is an int, anything with a double a double, else (with a float) a float. */
	private static Number add(Number left, Number right) {
		// addExact throws ArithmeticException on overflow instead of wrapping, e.g. for 2147483647
		// + 1.
		if (left instanceof Integer && right instanceof Integer) {
			return Math.addExact((Integer) left, (Integer) right);
		}
		if (left instanceof Double || right instanceof Double) {
			return left.doubleValue() + right.doubleValue();
		}
		// A float with an int gives a float, e.g. 1.5f + 2 gives 3.5f.
		return left.floatValue() + right.floatValue();
	}

	private static String describe(EObject object) {
		return object == null ? "null" : object.eClass().getName();
	}

	/**
	 * @return the value as text (a number or boolean in its Java form), or null
	 */
	public static String stringValue(Expression expression) {
		Object value = evaluate(expression);
		// Java's text form of the value, e.g. 1.0 for a double one and true for a boolean.
		return value == null ? null : value.toString();
	}

	/**
	 * @throws IllegalStateException
	 *             if the value is not a boolean
	 */
	public static boolean booleanValue(Expression expression) {
		Object value = evaluate(expression);
		// Null and any other kind of value throw here. evaluate can still throw
		// IllegalArgumentException first.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		throw new IllegalStateException("Not a boolean: " + value);
	}

	/**
	 * @throws IllegalStateException
	 *             if the value is not an integer
	 */
	public static int integerValue(Expression expression) {
		Object value = evaluate(expression);
		// Only an Integer is accepted; a whole float such as 2.0 still throws.
		if (value instanceof Integer) {
			return (Integer) value;
		}
		throw new IllegalStateException("Not an integer: " + value);
	}

	/**
	 * @throws IllegalStateException
	 *             if the value is not a number
	 */
	public static float floatValue(Expression expression) {
		Object value = evaluate(expression);
		if (value instanceof Number) {
			// An int may lose precision here, e.g. 16777217 gives 16777216.0.
			return ((Number) value).floatValue();
		}
		throw new IllegalStateException("Not a number: " + value);
	}
}
