package com.syvilia.sct.generator.c.typesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.typesystem.GenericTypeSystem;

import org.junit.jupiter.api.Test;

/**
 * The rules of the C types: which generic type each C type is, the same types as the generic type
 * system's, and the pointers' type parameter.
 */
class CTypeSystemTest {

	@Test
	void cTypesAreTheirGenericTypes() {
		CTypeSystem ts = CTypeSystem.getInstance();
		assertTrue(ts.isBoolean(ts.getType("bool")));
		assertTrue(ts.isInteger(ts.getType("unsigned integer")));
		assertTrue(ts.isReal(ts.getType("double")) && ts.isReal(ts.getType("float")));
		// The reals are not integers: a float or double counts only as a real.
		assertFalse(ts.isInteger(ts.getType("double")));
		// The generic types are the same in both systems, so checks against the generic integer
		// also hold for C statecharts.
		assertTrue(ts.isSame(GenericTypeSystem.getInstance().getType("integer"), ts.getType("integer")));
		for (String name : CTypeSystem.POINTER_TYPES) {
			// Each pointer name has exactly one type parameter, the T that its value property
			// uses.
			assertEquals(1, ((ComplexType) ts.getType(name)).getTypeParameters().size(), name);
		}
	}
}
