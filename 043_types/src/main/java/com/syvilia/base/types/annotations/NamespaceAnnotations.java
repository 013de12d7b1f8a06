package com.syvilia.base.types.annotations;

/**
 * Annotations on packages that control how their namespace is generated.
 */
public class NamespaceAnnotations {

	/**
	 * The members of a package with this annotation are generated without namespace.
	 */
	public static final String NO_NAMESPACE_ANNOTATION = "no_namespace";
}
