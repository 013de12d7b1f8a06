package com.garvolio.create.base.generator.core.concepts;

import com.google.inject.Inject;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.TypeBuilder;

/**
 * Marks a member of the code model whose type the generator defines itself (e.g. the timer service or
 * the state vector) rather than the statechart, so that its declaration needs no import of a user type.
 * The mark is an annotation of type {@value #INTERNALLY_DEFINED_TYPE_ANNOTATION}.
 */
public class InternallyDefinedTypeAnnotation {

	public static final String INTERNALLY_DEFINED_TYPE_ANNOTATION = "__internally_defined_type__";

	@Inject
	protected TypeBuilder typeBuilder;

	/**
	 * Marks the element once; it is returned, so that calls chain.
	 */
	public <T extends AnnotatableElement> T _internallyDefinedType(T it) {
		// The check keeps repeated calls from adding a second annotation, so marking is
		// idempotent.
		if (it.getAnnotationOfType(INTERNALLY_DEFINED_TYPE_ANNOTATION) == null) {
			typeBuilder._annotate(it, INTERNALLY_DEFINED_TYPE_ANNOTATION);
		}
		return it;
	}
}
