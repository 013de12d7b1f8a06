package com.syvilia.base.expressions.interpreter.context;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.ImplementedBy;

/**
 * The value that the slot of a declaration starts with.
 */
@ImplementedBy(DefaultExecutionSlotInitialValueProvider.class)
public interface IExecutionSlotInitialValueProvider {

	/**
	 * Any EObject. The default provider uses the declared type only for a TypedElement.
	 */
	Object getInitialValue(EObject element);
}
