package com.syvilia.base.types.annotations;

/**
 * Annotations that classify declarations by where they come from and how they are generated.
 */
public class ClassificationAnnotations {

	/**
	 * Added by a transformation, not defined by the user.
	 */
	public static final String SYNTHETIC_ANNOTATION = "synthetic";

	/**
	 * Exists in the model only; generated code holds no instance of it.
	 */
	public static final String NO_INSTANCE_ANNOTATION = "no_instance";

	/**
	 * An operation without return type, e.g. a constructor.
	 */
	public static final String NO_RETURN_TYPE_ANNOTATION = "no_return_type";

	/**
	 * A type read from a source file of the target language.
	 */
	public static final String SOURCE_TYPE_ANNOTATION = "source_type";
}
