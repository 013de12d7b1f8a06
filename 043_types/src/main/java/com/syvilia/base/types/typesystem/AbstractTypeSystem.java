package com.syvilia.base.types.typesystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.annotations.TypeAnnotations;

/**
 * A registry of named types with declared supertype relations, conversions and extension
 * properties. The registered types are held by one resource, so they can be referred to from
 * models. Subclasses declare their types in {@link #initRegistries()}, which the constructor
 * calls.
 */
public abstract class AbstractTypeSystem implements ITypeSystem {

	/**
	 * Keyed by name in declaration order, so getTypes lists types in the order they were declared.
	 * A second declaration under the same name replaces the entry here, while the earlier type
	 * stays in the resource.
	 */
	protected final Map<String, Type> typeRegistry = new LinkedHashMap<>();

	/**
	 * Direct supertypes declared for a type, in declaration order.
	 */
	protected final Map<Type, List<Type>> extendsRegistry = new HashMap<>();

	/**
	 * The type a type converts to when no subtype relation holds.
	 */
	protected final Map<Type, Type> conversionRegistry = new HashMap<>();

	/**
	 * One list per type. isExtensionProperty searches all of the lists, whatever type a property
	 * was declared for.
	 */
	protected final Map<Type, List<Property>> extensionPropertyRegistry = new HashMap<>();

	protected final Resource resource;

	/**
	 * initRegistries runs inside this constructor, before a subclass's own field initializers, so
	 * subclass fields with initializers are still unset while it runs.
	 */
	protected AbstractTypeSystem() {
		// Created before initRegistries, because declareType adds every type to this resource.
		resource = new ResourceImpl(URI.createURI(getResourceURI()));
		initRegistries();
	}

	protected abstract void initRegistries();

	/**
	 * The URI of the resource that holds the registered types.
	 */
	protected String getResourceURI() {
		return "types:/" + getClass().getSimpleName();
	}

	protected Type declareType(Type type, String name) {
		type.setName(name);
		typeRegistry.put(name, type);
		// EMF containment is single, so a type already held by another resource or container is
		// moved here.
		resource.getContents().add(type);
		return type;
	}

	protected PrimitiveType declarePrimitive(String name) {
		return (PrimitiveType) declareType(TypesFactory.eINSTANCE.createPrimitiveType(), name);
	}

	protected void declareSuperType(Type subType, Type superType) {
		// A supertype declared twice is kept once, and declaration order is kept.
		List<Type> superTypes = extendsRegistry.computeIfAbsent(subType, t -> new ArrayList<>());
		if (!superTypes.contains(superType)) {
			superTypes.add(superType);
		}
	}

	protected void declareConversion(Type baseType, Type targetType) {
		// There is one conversion per base type; a later call replaces the earlier target.
		conversionRegistry.put(baseType, targetType);
	}

	protected void declarePropertyExtension(Type type, Property property) {
		extensionPropertyRegistry.computeIfAbsent(type, t -> new ArrayList<>()).add(property);
	}

	@Override
	public Type getType(String name) {
		return typeRegistry.get(name);
	}

	@Override
	public Collection<Type> getTypes() {
		return Collections.unmodifiableCollection(typeRegistry.values());
	}

	@Override
	public boolean isSame(Type type1, Type type2) {
		if (type1 == type2) {
			return true;
		}
		// Types of different EClasses are never the same, even when their IDs are equal.
		if (type1 == null || type2 == null || type1.eClass() != type2.eClass()) {
			return false;
		}
		String id = type1.getId();
		// A null or empty ID never matches, so two distinct types without an ID are only the same
		// if they are one object.
		return id != null && !id.isEmpty() && id.equals(type2.getId());
	}

	@Override
	public boolean isSuperType(Type subType, Type superType) {
		if (subType == null || superType == null) {
			return false;
		}
		if (isSame(subType, superType)) {
			return true;
		}
		for (Type type : getSuperTypes(subType)) {
			if (isSame(type, superType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<Type> getSuperTypes(Type type) {
		Set<Type> result = new LinkedHashSet<>();
		List<Type> toVisit = new ArrayList<>(getDirectSuperTypes(type));
		while (!toVisit.isEmpty()) {
			// Taking from the front makes the walk breadth-first, so direct supertypes come before
			// their own supertypes.
			Type current = toVisit.remove(0);
			// Skips null entries, the start type and types already seen. This ends the walk on
			// cyclic declarations such as A extends B extends A.
			if (current != null && !isSame(current, type) && result.add(current)) {
				toVisit.addAll(getDirectSuperTypes(current));
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * The supertypes declared in the registry, then those a complex type names itself.
	 */
	protected List<Type> getDirectSuperTypes(Type type) {
		List<Type> result = new ArrayList<>();
		// Scanned with isSame rather than looked up by key, so a different object with the same ID
		// also finds the declarations.
		for (Map.Entry<Type, List<Type>> entry : extendsRegistry.entrySet()) {
			if (isSame(entry.getKey(), type)) {
				result.addAll(entry.getValue());
			}
		}
		if (type instanceof ComplexType) {
			for (TypeSpecifier superType : ((ComplexType) type).getSuperTypes()) {
				if (superType.getType() != null) {
					result.add(superType.getType());
				}
			}
		}
		return result;
	}

	/**
	 * The type that a value of sourceType is converted to, or null.
	 */
	protected Type getConversionType(Type sourceType) {
		// Scanned with isSame for the same reason as getDirectSuperTypes.
		for (Map.Entry<Type, Type> entry : conversionRegistry.entrySet()) {
			if (isSame(entry.getKey(), sourceType)) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean isConvertableTo(Type type1, Type type2) {
		if (isSuperType(type1, type2)) {
			return true;
		}
		// Only one conversion step is followed. The converted type must then be a subtype of
		// type2.
		Type conversionType = type1 == null ? null : getConversionType(type1);
		return conversionType != null && isSuperType(conversionType, type2);
	}

	@Override
	public boolean haveCommonType(Type type1, Type type2) {
		return getCommonType(type1, type2) != null;
	}

	@Override
	public Type getCommonType(Type type1, Type type2) {
		if (type1 == null || type2 == null) {
			return null;
		}
		// Returns the more general of the two. For example, integer and real give real.
		if (isSuperType(type1, type2)) {
			return type2;
		}
		if (isSuperType(type2, type1)) {
			return type1;
		}
		// The first supertype of type1, in breadth order, that also lies above type2 wins.
		for (Type superType : getSuperTypes(type1)) {
			if (isSuperType(type2, superType)) {
				return superType;
			}
		}
		// Conversions are tried only after subtyping fails. A null conversion type makes
		// isSuperType return false.
		Type conversionType1 = getConversionType(type1);
		if (isSuperType(conversionType1, type2)) {
			return type2;
		}
		Type conversionType2 = getConversionType(type2);
		if (isSuperType(conversionType2, type1)) {
			return type1;
		}
		return null;
	}

	@Override
	public boolean isBuiltInType(Type type) {
		if (type == null) {
			return false;
		}
		// An unknown name gives null from getType, which never matches a non-null type. In that
		// case only the annotation can make the type built in.
		return isSame(getType(type.getName()), type)
				|| type.getAnnotationOfType(TypeAnnotations.BUILT_IN_TYPE_ANNOTATION) != null;
	}

	@Override
	public boolean isExtensionProperty(Property property) {
		for (List<Property> properties : extensionPropertyRegistry.values()) {
			// Compared with contains, that is by equals, not by isSame.
			if (properties.contains(property)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The type is the one of that name or a subtype of it.
	 */
	protected boolean is(Type type, String name) {
		// If no type is declared under the name, getType gives null and the result is false.
		return isSuperType(type, getType(name));
	}

	@Override
	public boolean isVoid(Type type) {
		// isVoid and isAny accept only the type itself. The checks below also accept subtypes.
		return isSame(type, getType(VOID));
	}

	@Override
	public boolean isAny(Type type) {
		return isSame(type, getType(ANY));
	}

	@Override
	public boolean isBoolean(Type type) {
		return is(type, BOOLEAN);
	}

	@Override
	public boolean isInteger(Type type) {
		return is(type, INTEGER);
	}

	@Override
	public boolean isReal(Type type) {
		return is(type, REAL);
	}

	@Override
	public boolean isString(Type type) {
		return is(type, STRING);
	}

	@Override
	public boolean isStringLiteral(Type type) {
		return is(type, STRING_LITERAL);
	}

	@Override
	public boolean isArray(Type type) {
		return is(type, ARRAY);
	}
}
