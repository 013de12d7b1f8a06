package com.syvilia.base.expressions.interpreter;

import java.util.List;

import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Executes the operation calls that it can execute, e.g. the static methods of a Java class.
 */
public interface IOperationExecutor {

	/**
	 * Whether the call is this executor's; the interpreter runs the first executor in its set that
	 * answers true.
	 */
	boolean canExecute(ArgumentExpression expression, ExecutionContext context);

	/**
	 * The result of the call, its arguments evaluated by the executor.
	 */
	Object execute(ArgumentExpression expression, ExecutionContext context);

	/**
	 * The result of the call with the argument values, in the order of the call's arguments.
	 */
	Object execute(ArgumentExpression expression, ExecutionContext context, List<Object> argValues);
}
