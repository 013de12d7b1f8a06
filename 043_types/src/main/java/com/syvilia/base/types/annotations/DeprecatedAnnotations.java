package com.syvilia.base.types.annotations;

import com.syvilia.base.types.AnnotatableElement;

/**
 * Elements annotated as deprecated. The annotation's optional argument says what to use instead.
 */
public class DeprecatedAnnotations {

	public static final String DEPRECATED_ANNOTATION = "Deprecated";

	public boolean isDeprecated(AnnotatableElement element) {
		return element.getAnnotationOfType(DEPRECATED_ANNOTATION) != null;
	}
}
