package com.syvilia.base.types.annotations;

import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;

/**
 * Reads the visibility of declarations from their annotations. An element without visibility
 * annotation is public.
 */
public class VisibilityAnnotations {

	public enum Visibility {
		PUBLIC, PROTECTED, PRIVATE;

		/**
		 * The name of the annotation type that marks this visibility, e.g. "public".
		 */
		public String annotationName() {
			return name().toLowerCase();
		}

		/**
		 * The visibility marked by an annotation type of that name, or null.
		 */
		public static Visibility of(String annotationName) {
			for (Visibility visibility : values()) {
				if (visibility.annotationName().equals(annotationName)) {
					return visibility;
				}
			}
			return null;
		}
	}

	public Visibility getVisibility(AnnotatableElement element) {
		for (Annotation annotation : element.getAnnotations()) {
			if (annotation.getType() != null) {
				Visibility visibility = Visibility.of(annotation.getType().getName());
				if (visibility != null) {
					return visibility;
				}
			}
		}
		return Visibility.PUBLIC;
	}

	/**
	 * The keyword of the visibility as most target languages write it, e.g. "protected".
	 */
	public String visibilityName(Visibility visibility) {
		return visibility.annotationName();
	}

	public boolean isPublic(AnnotatableElement element) {
		return getVisibility(element) == Visibility.PUBLIC;
	}

	public boolean isProtected(AnnotatableElement element) {
		return getVisibility(element) == Visibility.PROTECTED;
	}

	public boolean isPrivate(AnnotatableElement element) {
		return getVisibility(element) == Visibility.PRIVATE;
	}
}
