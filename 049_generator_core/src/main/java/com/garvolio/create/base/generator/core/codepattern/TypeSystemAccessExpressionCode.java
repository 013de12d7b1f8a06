package com.garvolio.create.base.generator.core.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.types.Type;

/**
 * The code of expressions in a target language of the C family: types are named by the target
 * language's {@link ICodegenTypeSystemAccess} (a cast is <code>((int) x)</code>) and null is its
 * {@link Literals#NULL_LITERAL()}.
 */
public class TypeSystemAccessExpressionCode extends BaseExpressionCode {

	@Inject
	protected ICodegenTypeSystemAccess typeSystemAccess;

	@Inject
	protected Literals literals;

	@Override
	protected CharSequence _code(TypeCastExpression it) {
		// The outer parentheses keep the cast a single operand wherever it is embedded, e.g.
		// "((int) x)" when integer is named int.
		return "((" + typeName(it.getType()) + ") " + code(it.getOperand()) + ")";
	}

	@Override
	protected CharSequence _code(NullLiteral it) {
		// This is taken from Literals so that a target language's override (e.g. nullptr) applies.
		return literals.NULL_LITERAL();
	}

	@Override
	protected String typeName(Type type) {
		// The name comes from the target language, e.g. integer as int.
		return typeSystemAccess.getTargetLanguageName(type);
	}
}
