package com.syvilia.base.types.typesystem;

import java.util.Collection;
import java.util.List;

import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;

/**
 * The types of a domain by name, and the rules between them: subtyping, conversion and common
 * types. Type arguments are ignored by all rules.
 */
public interface ITypeSystem {

	/**
	 * The names under which the built-in types are registered, e.g. getType(INTEGER).
	 */
	String VOID = "void";
	String ANY = "any";
	String NULL = "null";
	String BOOLEAN = "boolean";
	String INTEGER = "integer";
	String REAL = "real";
	String STRING = "string";
	/**
	 * The type of a string literal, for domains that tell it apart from their string type.
	 */
	String STRING_LITERAL = "string_literal";
	/**
	 * A name that a system does not declare gives null from getType, so the matching is-check is
	 * false there.
	 */
	String ARRAY = "array";
	String FUNCTION = "function";
	/**
	 * The operation of the function type that calls it.
	 */
	String FUNCTION_APPLY = "apply";

	/**
	 * The type declared under that name, or null.
	 */
	Type getType(String name);

	/**
	 * All types declared by this type system, e.g. for the scope of type references.
	 */
	Collection<Type> getTypes();

	/**
	 * Both are the same type: the same object or types with the same ID.
	 */
	boolean isSame(Type type1, Type type2);

	/**
	 * superType is subType itself or one of its supertypes.
	 */
	boolean isSuperType(Type subType, Type superType);

	/**
	 * All supertypes of the type, the direct ones first; the type itself is not included.
	 */
	List<Type> getSuperTypes(Type type);

	/**
	 * A value of type1 may be used where type2 is expected.
	 */
	boolean isConvertableTo(Type type1, Type type2);

	/**
	 * True exactly when getCommonType returns non-null.
	 */
	boolean haveCommonType(Type type1, Type type2);

	/**
	 * The most specific type that both types are or convert to, or null.
	 */
	Type getCommonType(Type type1, Type type2);

	/**
	 * Declared by this type system, or marked as built in by an annotation.
	 */
	boolean isBuiltInType(Type type);

	/**
	 * A property that the type system adds to existing types.
	 */
	boolean isExtensionProperty(Property property);

	/**
	 * isVoid and isAny match the type itself only. The other checks also accept subtypes, so
	 * isReal is true for integer in the generic type system.
	 */
	boolean isVoid(Type type);

	boolean isAny(Type type);

	boolean isBoolean(Type type);

	boolean isInteger(Type type);

	boolean isReal(Type type);

	boolean isString(Type type);

	boolean isStringLiteral(Type type);

	boolean isArray(Type type);
}
