package com.syvilia.base.types.typesystem;

import java.util.List;

import com.google.inject.Inject;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Type;

/**
 * Default values of the generic built-in types: false, 0, 0.0 and the empty string. An
 * enumeration starts with its first enumerator; any other type with null.
 */
public class GenericTypeValueProvider implements ITypeValueProvider {

	@Inject
	protected ITypeSystem typeSystem;

	@Override
	public Object defaultValue(Type type) {
		if (type == null) {
			return null;
		}
		// The checks run on the origin type, not on the given type.
		Type originType = type.getOriginType();
		if (is(originType, ITypeSystem.BOOLEAN)) {
			return Boolean.FALSE;
		}
		// Must be checked before real. Integer is a subtype of real, so the other order would give
		// 0.0 for integers.
		if (is(originType, ITypeSystem.INTEGER)) {
			// A Long, which ExpressionBuilder._value turns into an integer literal if it lies in
			// the int range.
			return Long.valueOf(0);
		}
		if (is(originType, ITypeSystem.REAL)) {
			return Double.valueOf(0);
		}
		if (is(originType, ITypeSystem.STRING)) {
			return "";
		}
		if (originType instanceof EnumerationType) {
			List<Enumerator> enumerators = ((EnumerationType) originType).getEnumerator();
			// An enumeration without enumerators gives null.
			return enumerators.isEmpty() ? null : enumerators.get(0);
		}
		return null;
	}

	/**
	 * The type is the named type or a subtype of it.
	 */
	protected boolean is(Type type, String typeName) {
		return typeSystem.isSuperType(type, typeSystem.getType(typeName));
	}
}
