package com.syvilia.sct.model.stext.validation;

import com.syvilia.base.expressions.expressions.Guard;

import org.eclipse.xtext.validation.Check;

/**
 * A guard is a boolean expression, typed correctly.
 */
public class GuardValidator extends STextBaseValidator {

	@Check
	public void checkGuard(Guard guard) {
		// Every type error the inferrer finds in the guard is reported on the guard as a whole.
		checkTypes(guard);
	}
}
