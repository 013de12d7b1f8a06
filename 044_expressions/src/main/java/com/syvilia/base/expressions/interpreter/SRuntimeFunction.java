package com.syvilia.base.expressions.interpreter;

import java.util.Objects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;

/**
 * The operators of the expression language on run-time values, with the semantics of the type
 * system's built-in types: integer values are Longs, real values Doubles, booleans Booleans and
 * strings Strings. An operator on two integers gives an integer (7 / 2 is 3); one real operand makes
 * the result real (7 / 2.0 is 3.5). Other integral and floating-point numbers count as integer and
 * real.
 */
@Singleton
public class SRuntimeFunction {

	@Inject
	protected ITypeSystem typeSystem;

	/**
	 * Applies the operator, given by its literal (e.g. "+", "&lt;&lt;", "==", "!"), to the
	 * operands: two for a binary operator, one for a unary operator. "+" and "-" with one operand are
	 * the signs.
	 */
	public Object evaluate(String operator, Object... operands) {
		// Null markers become plain null first, so "==" sees them as null.
		if (operands.length == 1) {
			return unary(operator, plain(operands[0]));
		}
		if (operands.length == 2) {
			return binary(operator, plain(operands[0]), plain(operands[1]));
		}
		// Zero or three operands throw.
		throw new InterpreterException("Operator '" + operator + "' cannot be applied to " + operands.length + " operands.");
	}

	protected Object unary(String operator, Object operand) {
		switch (operator) {
		case "!":
			if (operand instanceof Boolean) {
				return !(Boolean) operand;
			}
			break;
		case "~":
			if (isIntegral(operand)) {
				// Only integral operands; "~" on a real throws.
				return ~toLong(operand);
			}
			break;
		case "-":
			if (isIntegral(operand)) {
				return -toLong(operand);
			}
			if (operand instanceof Number) {
				return -toDouble(operand);
			}
			break;
		case "+":
			if (isIntegral(operand)) {
				return toLong(operand);
			}
			if (operand instanceof Number) {
				return toDouble(operand);
			}
			break;
		default:
			break;
		}
		throw new InterpreterException("Operator '" + operator + "' cannot be applied to " + operand + ".");
	}

	protected Object binary(String operator, Object left, Object right) {
		switch (operator) {
		// Equality and comparison are handled before the numeric cases, so "==" works on booleans,
		// strings and null too.
		case "==":
			return isEqual(left, right);
		case "!=":
			return !isEqual(left, right);
		case "<":
			return compare(operator, left, right) < 0;
		case "<=":
			return compare(operator, left, right) <= 0;
		case ">":
			return compare(operator, left, right) > 0;
		case ">=":
			return compare(operator, left, right) >= 0;
		case "+":
			// Either operand a string concatenates: "a" + 1 is "a1", "a" + null is "anull".
			if (left instanceof String || right instanceof String) {
				return String.valueOf(left) + String.valueOf(right);
			}
			break;
		default:
			break;
		}
		// Booleans, null and other non-numbers end in the exception, e.g. true + 1.
		if (isIntegral(left) && isIntegral(right)) {
			return integer(operator, toLong(left), toLong(right));
		}
		if (left instanceof Number && right instanceof Number) {
			return real(operator, toDouble(left), toDouble(right));
		}
		throw new InterpreterException("Operator '" + operator + "' cannot be applied to " + left + " and " + right + ".");
	}

	protected Object integer(String operator, long left, long right) {
		switch (operator) {
		case "+":
			// Long arithmetic wraps on overflow: Long.MAX_VALUE + 1 is Long.MIN_VALUE.
			return left + right;
		case "-":
			return left - right;
		case "*":
			return left * right;
		case "/":
			// Integer division by zero throws; real division by zero gives Infinity or NaN.
			checkDivisor(right);
			// Truncates toward zero: -7 / 2 is -3 and -7 % 2 is -1.
			return left / right;
		case "%":
			checkDivisor(right);
			return left % right;
		case "<<":
			// Only the low six bits of the distance count: 1 << 64 is 1. ">>" keeps the sign: -8
			// >> 1 is -4.
			return left << right;
		case ">>":
			return left >> right;
		case "&":
			return left & right;
		case "|":
			return left | right;
		case "^":
			return left ^ right;
		default:
			throw new InterpreterException("Operator '" + operator + "' cannot be applied to " + left + " and " + right + ".");
		}
	}

	protected Object real(String operator, double left, double right) {
		switch (operator) {
		case "+":
			return left + right;
		case "-":
			return left - right;
		case "*":
			return left * right;
		case "/":
			return left / right;
		case "%":
			return left % right;
		// Bitwise and shift operators on a real operand throw.
		default:
			throw new InterpreterException("Operator '" + operator + "' cannot be applied to " + left + " and " + right + ".");
		}
	}

	protected void checkDivisor(long divisor) {
		if (divisor == 0) {
			throw new InterpreterException("Division by zero.");
		}
	}

	/**
	 * Numbers are equal by value, so 1 == 1.0; anything else by equals.
	 */
	protected boolean isEqual(Object left, Object right) {
		if (isIntegral(left) && isIntegral(right)) {
			return toLong(left) == toLong(right);
		}
		if (left instanceof Number && right instanceof Number) {
			// 1 == 1.0 holds; NaN equals nothing, itself included.
			return toDouble(left) == toDouble(right);
		}
		// Booleans, strings and enumerators by equals; null equals only null.
		return Objects.equals(left, right);
	}

	/**
	 * Numbers compare by value, strings lexicographically.
	 */
	protected int compare(String operator, Object left, Object right) {
		if (isIntegral(left) && isIntegral(right)) {
			return Long.compare(toLong(left), toLong(right));
		}
		if (left instanceof Number && right instanceof Number) {
			// Unlike "==", -0.0 compares below 0.0 and NaN above every number.
			return Double.compare(toDouble(left), toDouble(right));
		}
		if (left instanceof String && right instanceof String) {
			return ((String) left).compareTo((String) right);
		}
		throw new InterpreterException("Operator '" + operator + "' cannot be applied to " + left + " and " + right + ".");
	}

	/**
	 * The value converted to the type: a number to an integer (truncated) or a real. A value of any
	 * other type, or for no type, stays as it is.
	 */
	public Object cast(Object value, Type type) {
		// Null and non-numbers stay as they are.
		if (type == null || !(value instanceof Number)) {
			return value;
		}
		if (typeSystem.isInteger(type)) {
			// Truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
			return toLong(value);
		}
		if (typeSystem.isReal(type)) {
			return toDouble(value);
		}
		return value;
	}

	/**
	 * The value of the literal: integers as Long, reals as Double, null for the null literal.
	 */
	public Object literalValue(Literal literal) {
		if (literal instanceof BoolLiteral) {
			return ((BoolLiteral) literal).isValue();
		} else if (literal instanceof IntLiteral) {
			return (long) ((IntLiteral) literal).getValue();
		} else if (literal instanceof HexLiteral) {
			return (long) ((HexLiteral) literal).getValue();
		} else if (literal instanceof BinaryLiteral) {
			return (long) ((BinaryLiteral) literal).getValue();
		} else if (literal instanceof DoubleLiteral) {
			return ((DoubleLiteral) literal).getValue();
		} else if (literal instanceof FloatLiteral) {
			// Through the float's decimal text, so 0.1f gives 0.1, not 0.10000000149011612.
			return Double.valueOf(Float.toString(((FloatLiteral) literal).getValue()));
		} else if (literal instanceof StringLiteral) {
			return ((StringLiteral) literal).getValue();
		} else if (literal instanceof NullLiteral) {
			return null;
		}
		throw new InterpreterException("Cannot evaluate the literal " + literal + ".");
	}

	protected Object plain(Object value) {
		return value instanceof IInterpreter.Null ? null : value;
	}

	protected boolean isIntegral(Object value) {
		// Other Numbers, e.g. BigInteger, are not integral and are computed as doubles.
		return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
	}

	protected long toLong(Object value) {
		return ((Number) value).longValue();
	}

	protected double toDouble(Object value) {
		return ((Number) value).doubleValue();
	}
}
