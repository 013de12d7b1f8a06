package com.syvilia.base.types.annotations;

import com.google.inject.Inject;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.AnnotationType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;

/**
 * Annotations on types: value or reference semantics, and built-in types defined outside the type
 * system.
 */
public class TypeAnnotations {

	public static final String REFERENCE_TYPE_ANNOTATION = "ReferenceType";
	public static final String VALUE_TYPE_ANNOTATION = "ValueType";
	public static final String BUILT_IN_TYPE_ANNOTATION = "BuiltInType";

	@Inject
	protected TypeBuilder typeBuilder;

	/**
	 * Instances of the type are accessed by reference.
	 */
	public <T extends Type> T annotateAsReferenceType(T type) {
		return typeBuilder._annotate(type, REFERENCE_TYPE_ANNOTATION);
	}

	public boolean isReferenceTypeAnnotated(AnnotatableElement element) {
		return element.getAnnotationOfType(REFERENCE_TYPE_ANNOTATION) != null;
	}

	/**
	 * Instances of the type are copied on assignment.
	 */
	public <T extends Type> T declareAsValueType(T type) {
		return typeBuilder._annotate(type, VALUE_TYPE_ANNOTATION);
	}

	/**
	 * The annotation type that marks a type as built in although it is not declared by the type
	 * system.
	 */
	public AnnotationType createBuiltInTypeAnnotationType() {
		return typeBuilder._annotationType(BUILT_IN_TYPE_ANNOTATION);
	}
}
