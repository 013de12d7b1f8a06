package com.syvilia.sct.generator.core.templates;

import com.garvolio.create.base.generator.core.codepattern.TypeSystemAccessExpressionCode;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Expression;

/**
 * The expression code of a generator: a generator extends it with the cases of its target language and
 * binds its subclass, also as the {@link TypeSystemAccessExpressionCode} the code patterns use. A
 * generator that chooses the case of an expression by its kinds (a binary, unary or other expression, a
 * literal) gets the case of its exact class.
 */
public class ExpressionsGenerator extends TypeSystemAccessExpressionCode {

	/**
	 * These cases call super.code, not code. A subclass whose code picks these cases would
	 * otherwise call itself without end; a case it doesn't override keeps the base code.
	 */
	protected CharSequence _code(BinaryExpression it) {
		return super.code(it);
	}

	protected CharSequence _code(UnaryExpression it) {
		return super.code(it);
	}

	protected CharSequence _code(Literal it) {
		return super.code(it);
	}

	protected CharSequence _code(Expression it) {
		return super.code(it);
	}
}
