package com.syvilia.sct.generator.c.types;

import com.google.inject.Inject;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;

/**
 * The annotations that tell how a type of a C header is declared: a struct, union or enum that is
 * named with its tag (<code>struct point</code>) rather than by a typedef, and a char array that holds
 * a string.
 */
public class CTypeAnnotations {

	public static final String C_STRUCT_ANNOTATION_TYPE = "CStruct";

	public static final String C_UNION_ANNOTATION_TYPE = "CUnion";

	public static final String C_ENUM_ANNOTATION_TYPE = "CEnum";

	/** The name of the anonymous super type of a typedef'ed union. */
	public static final String C_UNION_ANNOTATION = "union";

	public static final String C_CHAR_ARRAY_ANNOTATION_TYPE = "CCharArray";

	@Inject
	protected TypeBuilder typeBuilder;

	public boolean isCStruct(AnnotatableElement it) {
		// The mere presence of the annotation marks the element, whatever arguments it carries.
		return it.getAnnotationOfType(C_STRUCT_ANNOTATION_TYPE) != null;
	}

	public boolean isCUnion(AnnotatableElement it) {
		return it.getAnnotationOfType(C_UNION_ANNOTATION_TYPE) != null;
	}

	public boolean isCEnum(AnnotatableElement it) {
		return it.getAnnotationOfType(C_ENUM_ANNOTATION_TYPE) != null;
	}

	/**
	 * The annotation of a char array of the size that holds a string.
	 */
	public Annotation createCharArrayAnnotationType(Expression size) {
		// A new annotation is made on each call, so each char array gets its own instance.
		Annotation annotation = TypesFactory.eINSTANCE.createAnnotation();
		annotation.setType(typeBuilder._annotationType(C_CHAR_ARRAY_ANNOTATION_TYPE));
		// Without a size the annotation has no argument; with one, the size is its only argument.
		if (size != null) {
			Argument argument = TypesFactory.eINSTANCE.createArgument();
			argument.setValue(size);
			annotation.getArguments().add(argument);
		}
		return annotation;
	}
}
