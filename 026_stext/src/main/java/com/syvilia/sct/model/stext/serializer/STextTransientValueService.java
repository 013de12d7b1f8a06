package com.syvilia.sct.model.stext.serializer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.serializer.sequencer.TransientValueService;

/**
 * What the SText serializer leaves out: unset values and derived features. The statechart model (sgraph)
 * marks the features that hold parsed specifications (a reaction's trigger, effect and properties, an
 * element's scopes) transient, because a statechart file keeps the specification text instead; SText writes
 * exactly these features, so unlike the default the serializer does not skip transient ones.
 */
public class STextTransientValueService extends TransientValueService {

	@Override
	public ListTransient isListTransient(EObject semanticObject, EStructuralFeature feature) {
		// A reference to a container in the same resource is expressed by nesting, so it is not
		// written as a value.
		if (feature.isDerived() || isContainerReferenceInSameResource(semanticObject, feature))
			return ListTransient.YES;
		return ListTransient.NO;
	}

	@Override
	public boolean isValueInListTransient(EObject semanticObject, int index, EStructuralFeature feature) {
		// Single list entries are never skipped; a list is written whole or not at all.
		return false;
	}

	@Override
	public ValueTransient isValueTransient(EObject semanticObject, EStructuralFeature feature) {
		if (feature.isDerived())
			return ValueTransient.YES;
		// An unset value is written only if its default can be serialized, and even then it may be
		// omitted.
		if (!semanticObject.eIsSet(feature))
			return defaultValueIsSerializeable(feature) ? ValueTransient.PREFERABLY : ValueTransient.YES;
		// Set values are written whatever the model's transient flag says, which is how parsed
		// specifications get serialized.
		return isContainerReferenceInSameResource(semanticObject, feature) ? ValueTransient.YES : ValueTransient.NO;
	}
}
