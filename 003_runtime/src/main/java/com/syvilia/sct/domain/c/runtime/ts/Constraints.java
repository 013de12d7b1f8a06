/*
 * Provides static helpers that find a type's first constraint of a requested class and test a
 * value against a range constraint.
 */
package com.syvilia.sct.domain.c.runtime.ts;

import org.eclipse.emf.common.util.EList;
import com.syvilia.base.types.RangeConstraint;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeConstraint;

public class Constraints {

	public static <T extends TypeConstraint> T getConstraint(Type type,
			Class<T> constraint) {
		EList<TypeConstraint> typeConstraints = type.getConstraint();
		for (TypeConstraint typeConstraint : typeConstraints) {
			if (constraint.isInstance(typeConstraint))
				return (T) typeConstraint;
		}
		// Returns null when no constraint is an instance of the class, which includes an empty
		// constraint list.
		return null;
	}

	public static boolean inRange(RangeConstraint range, long value) {
		// Both bounds are inclusive, so with bounds 0 and 10 the values 0 and 10 pass and 11
		// fails.
		if (range.getLowerBound() <= value
				&& range.getUpperBound() >= value)
			return true;
		return false;
	}

}
