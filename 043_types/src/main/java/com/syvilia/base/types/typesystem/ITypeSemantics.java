package com.syvilia.base.types.typesystem;

import com.syvilia.base.types.Type;

/**
 * How values of a type behave at run time.
 */
public interface ITypeSemantics {

	/**
	 * The type is provided by the type system rather than declared in a model.
	 */
	boolean isBuiltInType(Type type);

	/**
	 * Values of the type are accessed by reference rather than copied.
	 */
	boolean isReferenceType(Type type);
}
