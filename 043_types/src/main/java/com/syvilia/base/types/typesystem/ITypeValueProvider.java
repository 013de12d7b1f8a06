package com.syvilia.base.types.typesystem;

import com.syvilia.base.types.Type;

/**
 * Values for variables that have no initial value.
 */
public interface ITypeValueProvider {

	/**
	 * The value a variable of the type holds before it is assigned, as a Java object (Boolean,
	 * Long, Double, String, an enumerator...), or null.
	 */
	Object defaultValue(Type type);
}
