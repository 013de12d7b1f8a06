package com.syvilia.base.expressions.interpreter;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Evaluates expressions over the slots of an execution context.
 */
@ImplementedBy(DefaultExpressionInterpreter.class)
public interface IExpressionInterpreter {

	/**
	 * The value of the expression in the context, after its effects on the context's slots (an
	 * assignment, a raised event...). Throws an InterpreterException when the expression cannot be
	 * evaluated, e.g. for a reference without a slot.
	 */
	Object evaluate(Expression expression, ExecutionContext context);
}
