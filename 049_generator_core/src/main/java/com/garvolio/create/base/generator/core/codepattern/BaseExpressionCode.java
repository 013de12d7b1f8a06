package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BitwiseAndExpression;
import com.syvilia.base.expressions.expressions.BitwiseOrExpression;
import com.syvilia.base.expressions.expressions.BitwiseXorExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.ShiftExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.ThisExpression;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Type;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * The code of expressions in the notation of the statechart language, e.g. <code>x = x + 1</code>,
 * <code>raise e : 3</code> or <code>after 1 s</code>: what generators show of a model element in
 * comments and logs, and the base the code of a target language overrides case by case. Each kind of
 * expression has a protected <code>_code</code> case; {@link #code(EObject)} chooses it.
 */
public class BaseExpressionCode {

	/**
	 * The code of the element; nothing for null. An element without a case of its own is written as
	 * the text it was parsed from, or, if it was not parsed, as its name.
	 */
	public CharSequence code(EObject it) {
		// Null gives an empty string, so a missing operand or value prints as nothing rather than
		// failing.
		if (it == null) {
			return "";
		}
		// The first matching case wins. A case for a subtype has to stay above any case for one of
		// its supertypes, and the EObject fallback comes last.
		if (it instanceof BoolLiteral) {
			return _code((BoolLiteral) it);
		} else if (it instanceof IntLiteral) {
			return _code((IntLiteral) it);
		} else if (it instanceof HexLiteral) {
			return _code((HexLiteral) it);
		} else if (it instanceof BinaryLiteral) {
			return _code((BinaryLiteral) it);
		} else if (it instanceof DoubleLiteral) {
			return _code((DoubleLiteral) it);
		} else if (it instanceof FloatLiteral) {
			return _code((FloatLiteral) it);
		} else if (it instanceof StringLiteral) {
			return _code((StringLiteral) it);
		} else if (it instanceof NullLiteral) {
			return _code((NullLiteral) it);
		} else if (it instanceof PrimitiveValueExpression) {
			return _code((PrimitiveValueExpression) it);
		} else if (it instanceof AssignmentExpression) {
			return _code((AssignmentExpression) it);
		} else if (it instanceof ConditionalExpression) {
			return _code((ConditionalExpression) it);
		} else if (it instanceof LogicalOrExpression) {
			return _code((LogicalOrExpression) it);
		} else if (it instanceof LogicalAndExpression) {
			return _code((LogicalAndExpression) it);
		} else if (it instanceof LogicalNotExpression) {
			return _code((LogicalNotExpression) it);
		} else if (it instanceof BitwiseXorExpression) {
			return _code((BitwiseXorExpression) it);
		} else if (it instanceof BitwiseOrExpression) {
			return _code((BitwiseOrExpression) it);
		} else if (it instanceof BitwiseAndExpression) {
			return _code((BitwiseAndExpression) it);
		} else if (it instanceof LogicalRelationExpression) {
			return _code((LogicalRelationExpression) it);
		} else if (it instanceof ShiftExpression) {
			return _code((ShiftExpression) it);
		} else if (it instanceof NumericalAddSubtractExpression) {
			return _code((NumericalAddSubtractExpression) it);
		} else if (it instanceof NumericalMultiplyDivideExpression) {
			return _code((NumericalMultiplyDivideExpression) it);
		} else if (it instanceof NumericalUnaryExpression) {
			return _code((NumericalUnaryExpression) it);
		} else if (it instanceof PostFixUnaryExpression) {
			return _code((PostFixUnaryExpression) it);
		} else if (it instanceof ParenthesizedExpression) {
			return _code((ParenthesizedExpression) it);
		} else if (it instanceof TypeCastExpression) {
			return _code((TypeCastExpression) it);
		} else if (it instanceof FeatureCall) {
			return _code((FeatureCall) it);
		} else if (it instanceof ElementReferenceExpression) {
			return _code((ElementReferenceExpression) it);
		} else if (it instanceof ReturnExpression) {
			return _code((ReturnExpression) it);
		} else if (it instanceof BlockExpression) {
			return _code((BlockExpression) it);
		} else if (it instanceof EventRaisingExpression) {
			return _code((EventRaisingExpression) it);
		} else if (it instanceof EventValueReferenceExpression) {
			return _code((EventValueReferenceExpression) it);
		} else if (it instanceof ThisExpression) {
			return _code((ThisExpression) it);
		} else if (it instanceof VerbatimExpression) {
			return _code((VerbatimExpression) it);
		} else if (it instanceof TimeEventSpec) {
			return _code((TimeEventSpec) it);
		} else {
			return _code(it);
		}
	}

	protected CharSequence _code(EObject it) {
		// The tokens of the parsed text, joined by single spaces with hidden tokens left out: "x
		// =   1" comes out as "x = 1".
		ICompositeNode node = NodeModelUtils.getNode(it);
		if (node != null) {
			return NodeModelUtils.getTokenText(node);
		}
		// Not parsed: the name, or an empty string for an unnamed element.
		return name(it);
	}

	protected CharSequence _code(BoolLiteral it) {
		return Boolean.toString(it.isValue());
	}

	protected CharSequence _code(IntLiteral it) {
		return Integer.toString(it.getValue());
	}

	protected CharSequence _code(HexLiteral it) {
		// Upper-case digits of the two's complement: 255 gives "0xFF", and -1 gives "0xFFFFFFFF".
		return "0x" + Integer.toHexString(it.getValue()).toUpperCase();
	}

	protected CharSequence _code(BinaryLiteral it) {
		// 5 gives "0b101", and a negative value gives all 32 bits.
		return "0b" + Integer.toBinaryString(it.getValue());
	}

	protected CharSequence _code(DoubleLiteral it) {
		// Java's number format, not the source text: 1e7 gives "1.0E7", and 2 gives "2.0".
		return Double.toString(it.getValue());
	}

	protected CharSequence _code(FloatLiteral it) {
		return Float.toString(it.getValue());
	}

	/**
	 * In double quotes, with backslashes and double quotes escaped.
	 */
	protected CharSequence _code(StringLiteral it) {
		// A null value prints as an empty string literal.
		String value = it.getValue() == null ? "" : it.getValue();
		// Backslashes are escaped first, because the other order would double the backslashes
		// added before quotes. a"b\c gives "a\"b\\c".
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	protected CharSequence _code(NullLiteral it) {
		return "null";
	}

	protected CharSequence _code(PrimitiveValueExpression it) {
		// The literal's own case decides the text.
		return code(it.getValue());
	}

	protected CharSequence _code(AssignmentExpression it) {
		return code(it.getVarRef()) + " " + it.getOperator().getLiteral() + " " + code(it.getExpression());
	}

	protected CharSequence _code(ConditionalExpression it) {
		return code(it.getCondition()) + " ? " + code(it.getTrueCase()) + " : " + code(it.getFalseCase());
	}

	protected CharSequence _code(LogicalOrExpression it) {
		return binary(it, "||");
	}

	protected CharSequence _code(LogicalAndExpression it) {
		return binary(it, "&&");
	}

	protected CharSequence _code(LogicalNotExpression it) {
		return "!" + code(it.getOperand());
	}

	protected CharSequence _code(BitwiseXorExpression it) {
		return binary(it, "^");
	}

	protected CharSequence _code(BitwiseOrExpression it) {
		return binary(it, "|");
	}

	protected CharSequence _code(BitwiseAndExpression it) {
		return binary(it, "&");
	}

	protected CharSequence _code(LogicalRelationExpression it) {
		return binary(it, it.getOperator().getLiteral());
	}

	protected CharSequence _code(ShiftExpression it) {
		return binary(it, it.getOperator().getLiteral());
	}

	protected CharSequence _code(NumericalAddSubtractExpression it) {
		return binary(it, it.getOperator().getLiteral());
	}

	protected CharSequence _code(NumericalMultiplyDivideExpression it) {
		return binary(it, it.getOperator().getLiteral());
	}

	protected CharSequence _code(NumericalUnaryExpression it) {
		// No space between operator and operand, as in "-x". The postfix case below does the same
		// on the other side.
		return it.getOperator().getLiteral() + code(it.getOperand());
	}

	protected CharSequence _code(PostFixUnaryExpression it) {
		return code(it.getOperand()) + it.getOperator().getLiteral();
	}

	protected CharSequence _code(ParenthesizedExpression it) {
		return "(" + code(it.getExpression()) + ")";
	}

	/**
	 * <code>x as integer</code>
	 */
	protected CharSequence _code(TypeCastExpression it) {
		return code(it.getOperand()) + " as " + typeName(it.getType());
	}

	/**
	 * The owner, a dot and the feature, then the arguments of an operation call and the indices of an
	 * array access, e.g. <code>iface.op(1, 2)</code> or <code>iface.values[0]</code>.
	 */
	protected CharSequence _code(FeatureCall it) {
		StringBuilder result = new StringBuilder();
		// A feature without a name leaves just the owner and the dot.
		result.append(code(it.getOwner())).append('.').append(name(it.getFeature()));
		if (it.isOperationCall()) {
			// An operation call gets parentheses even without arguments, and array indices follow
			// them, as in "op(1)[0]".
			result.append(arguments(it));
		}
		if (it.isArrayAccess()) {
			result.append(arraySelector(it.getArraySelector()));
		}
		return result;
	}

	protected CharSequence _code(ElementReferenceExpression it) {
		StringBuilder result = new StringBuilder(name(it.getReference()));
		if (it.isOperationCall()) {
			result.append(arguments(it));
		}
		if (it.isArrayAccess()) {
			result.append(arraySelector(it.getArraySelector()));
		}
		return result;
	}

	protected CharSequence _code(ReturnExpression it) {
		// A return without a value is just the keyword.
		return it.getExpression() == null ? "return" : "return " + code(it.getExpression());
	}

	/**
	 * The expressions of the block, one a line.
	 */
	protected CharSequence _code(BlockExpression it) {
		StringBuilder result = new StringBuilder();
		for (Expression expression : it.getExpressions()) {
			// Newlines go only between expressions. There is no trailing newline, and an empty
			// block gives an empty string.
			if (result.length() > 0) {
				result.append('\n');
			}
			result.append(code(expression));
		}
		return result;
	}

	/**
	 * <code>raise e</code>, with a value <code>raise e : value</code>
	 */
	protected CharSequence _code(EventRaisingExpression it) {
		// A null value drops the colon too.
		return "raise " + code(it.getEvent()) + (it.getValue() == null ? "" : " : " + code(it.getValue()));
	}

	protected CharSequence _code(EventValueReferenceExpression it) {
		return "valueof(" + code(it.getValue()) + ")";
	}

	protected CharSequence _code(ThisExpression it) {
		return "this";
	}

	protected CharSequence _code(VerbatimExpression it) {
		// The code is written as it stands, and null gives nothing.
		return it.getCode() == null ? "" : it.getCode();
	}

	/**
	 * <code>after 1 s</code>, <code>every 10 ms</code>
	 */
	protected CharSequence _code(TimeEventSpec it) {
		// Kind, value and unit in that order. The value is written by its own case.
		return it.getType().getLiteral() + " " + code(it.getValue()) + " " + it.getUnit().getLiteral();
	}

	/**
	 * No parentheses are added, so grouping shows only where the model has a
	 * ParenthesizedExpression. (a + b) * c built without one prints as "a + b * c".
	 */
	protected CharSequence binary(BinaryExpression it, String operator) {
		return code(it.getLeftOperand()) + " " + operator + " " + code(it.getRightOperand());
	}

	/**
	 * The values of the arguments in parentheses, separated by commas.
	 */
	protected CharSequence arguments(ArgumentExpression it) {
		StringBuilder result = new StringBuilder("(");
		for (Argument argument : it.getArguments()) {
			// A length over 1 means past the opening parenthesis, so a comma precedes every
			// argument but the first. Arguments 1 and 2 give "(1, 2)", and no arguments give "()".
			if (result.length() > 1) {
				result.append(", ");
			}
			result.append(code(argument.getValue()));
		}
		return result.append(')');
	}

	protected CharSequence arraySelector(List<Expression> indices) {
		StringBuilder result = new StringBuilder();
		for (Expression index : indices) {
			// Each index gets its own brackets, as in "[i][j]", and no indices give nothing.
			result.append('[').append(code(index)).append(']');
		}
		return result;
	}

	/**
	 * The name of the type as the target language writes it; here, as the statechart does.
	 */
	protected String typeName(Type type) {
		// A missing type is written as "void".
		return type == null ? "void" : type.getName();
	}

	protected String name(EObject it) {
		// An element that is not named, or has a null name, gives an empty string.
		return it instanceof NamedElement && ((NamedElement) it).getName() != null ? ((NamedElement) it).getName() : "";
	}
}
