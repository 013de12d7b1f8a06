/*
 * Chooses a default value for a type. Primitive names get Java zero or false, string gets an empty
 * string, and enumerations get their first enumerator. Complex types loaded from a Java resource
 * get null. Any other type falls back to the default of its first supertype, found through the
 * injected type system, and only a type with no supertypes reaches the generic provider.
 */
package com.syvilia.sct.domain.java.typesystem;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.GenericTypeValueProvider;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.java.resource.JavaResource;

import java.util.List;

/**
 * Provides Java compliant default values by Type.
 *
 */
public class JavaTypeValueProvider extends GenericTypeValueProvider {

	@Inject
	private ITypeSystem typeSystem;
	
	/* (non-Javadoc)
	 * @see com.syvilia.base.types.typesystem.GenericTypeValueProvider#defaultValue(com.syvilia.base.types.Type)
	 */
	@Override
	public Object defaultValue(Type type) {
		// an element without type, e.g. an event without value
		if (type == null)
			return null;
		// The comparisons below test the origin type rather than the type passed in.
		type = type.getOriginType();
		
		if (is(type, "boolean"))
			return Boolean.FALSE;
		if (is(type, JavaTypeSystem.BYTE))
			return (byte) 0;
		if (is(type, JavaTypeSystem.CHARACTER))
			return (char) 0;
		if (is(type, JavaTypeSystem.DOUBLE))
			return (double) 0;
		if (is(type, JavaTypeSystem.FLOAT))
			return (float) 0;
		if (is(type, JavaTypeSystem.INT))
			return (int) 0;
		if (is(type, JavaTypeSystem.LONG))
			return (long) 0;
		if (is(type, JavaTypeSystem.SHORT))
			return (short) 0;
		if (is(type, "string"))
			return new String();

		if (type instanceof EnumerationType) {
			List<Enumerator> enums = ((EnumerationType) type).getEnumerator();
			// An enumeration with no enumerators has no default and yields null.
			if (enums.size() > 0)
				return enums.get(0);
			return null;
		}

		if (type instanceof ComplexType && type.eResource() instanceof JavaResource) {
			return null;
		}
		
		// Only the first supertype is followed, recursively; for example, a type whose first
		// supertype is int gets 0.
		List<Type> superTypes = typeSystem.getSuperTypes(type);
		if(!superTypes.isEmpty()) {
			return defaultValue(superTypes.get(0));
		}
		return super.defaultValue(type);
	}

}
