package com.syvilia.sct.model.sexec.extensions;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * The types that belong to a state machine itself: its flow and the types the flow defines.
 */
@Singleton
public class StatemachineTypes {

	public boolean isInternalStatemachineType(EObject type) {
		// The complex type may be nested at any depth inside the flow. The same kind of type
		// outside a flow does not count.
		return type instanceof ComplexType && EcoreUtil2.getContainerOfType(type, ExecutionFlow.class) != null;
	}
}
