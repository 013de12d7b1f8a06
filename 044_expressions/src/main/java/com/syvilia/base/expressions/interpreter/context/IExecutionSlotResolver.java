package com.syvilia.base.expressions.interpreter.context;

import java.util.Optional;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

/**
 * Finds the slot of the execution context that an expression (a reference, a feature call...)
 * names.
 */
@ImplementedBy(DefaultExecutionSlotResolver.class)
public interface IExecutionSlotResolver {

	/**
	 * The slot, empty if the expression names none.
	 */
	Optional<ExecutionSlot> resolve(ExecutionContext context, Expression expression);
}
