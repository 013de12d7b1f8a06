package com.syvilia.base.expressions.interpreter.context;

import org.eclipse.emf.ecore.EObject;

import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Fills an execution context with the slots of a model, e.g. an execution flow.
 */
public interface IExecutionContextInitializer {

	/**
	 * Adds the slots for the element's declarations, with their initial values, to the context.
	 */
	void initialize(ExecutionContext context, EObject element);
}
