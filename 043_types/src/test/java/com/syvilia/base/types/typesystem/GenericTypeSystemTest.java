package com.syvilia.base.types.typesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypesFactory;

class GenericTypeSystemTest {

	private final GenericTypeSystem ts = GenericTypeSystem.getInstance();

	private Type type(String name) {
		return ts.getType(name);
	}

	@Test
	void unknownNameHasNoType() {
		// Lookup is by exact name, so an unregistered name gives null.
		assertNull(ts.getType("unsigned integer"));
	}

	@Test
	void typeIsSameAsItselfOnly() {
		assertTrue(ts.isSame(type("integer"), type("integer")));
		assertFalse(ts.isSame(type("integer"), type("real")));
		// Null is never the same as a type.
		assertFalse(ts.isSame(type("integer"), null));
	}

	@Test
	void integerIsSubtypeOfRealNotViceVersa() {
		assertTrue(ts.isSuperType(type("integer"), type("real")));
		assertFalse(ts.isSuperType(type("real"), type("integer")));
	}

	@Test
	void integerConvertsToRealButRealNotToInteger() {
		assertTrue(ts.isConvertableTo(type("integer"), type("real")));
		// The conversion goes one way only: integer to real.
		assertFalse(ts.isConvertableTo(type("real"), type("integer")));
		assertFalse(ts.isConvertableTo(type("string"), type("boolean")));
	}

	@Test
	void commonTypeOfIntegerAndRealIsReal() {
		assertSame(type("real"), ts.getCommonType(type("integer"), type("real")));
		// Unrelated types with no conversion have no common type.
		assertNull(ts.getCommonType(type("string"), type("boolean")));
	}

	@Test
	void superTypesOfComplexTypeFollowItsSpecifiers() {
		// These types are not registered and have no ID, so isSame holds only by identity. Their
		// supertypes come from the specifiers alone.
		ComplexType base = TypesFactory.eINSTANCE.createComplexType();
		base.setName("Base");
		ComplexType derived = TypesFactory.eINSTANCE.createComplexType();
		derived.setName("Derived");
		derived.getSuperTypes().add(TypesFactory.eINSTANCE.createTypeSpecifier());
		derived.getSuperTypes().get(0).setType(base);
		assertEquals(java.util.List.of(base), ts.getSuperTypes(derived));
		assertTrue(ts.isSuperType(derived, base));
		// Neither declared by the system nor annotated, so not built in.
		assertFalse(ts.isBuiltInType(derived));
		assertTrue(ts.isBuiltInType(type("string")));
	}
}
