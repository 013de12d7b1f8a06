package com.syvilia.sct.model.stext.serializer;

import com.syvilia.sct.model.sgraph.SGraphPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.sequencer.ContextFinder;

/**
 * Finds the grammar contexts of an element to serialize. An element parsed from a specification
 * lives in the statechart model (e.g. a transition's trigger in the transition), which no SText rule
 * produces: its contexts follow from its contents alone.
 */
public class STextContextFinder extends ContextFinder {

	@Override
	protected Iterable<ISerializationContext> findContextsByContainer(EObject sem, Iterable<ISerializationContext> contextCandidates) {
		EObject container = sem.eContainer();
		// The container is a statechart-model element that no SText rule produces, so every
		// candidate is kept instead of being narrowed by its container.
		if (container != null && container.eClass().getEPackage() == SGraphPackage.eINSTANCE) {
			return contextCandidates;
		}
		// Elements nested in SText elements are narrowed by their container as usual.
		return super.findContextsByContainer(sem, contextCandidates);
	}
}
