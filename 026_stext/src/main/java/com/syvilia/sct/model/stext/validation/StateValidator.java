package com.syvilia.sct.model.stext.validation;

import com.syvilia.base.base.BasePackage;

import org.eclipse.xtext.validation.Check;

/**
 * A state has a name: active() and the generated code refer to it by its name.
 */
public class StateValidator extends STextBaseValidator {

	public static final String STATE_WITHOUT_NAME_MSG = "A state must have a name.";
	public static final String STATE_WITHOUT_NAME_CODE = "StateWithoutName";

	@Check
	public void checkStateName(com.syvilia.sct.model.sgraph.State state) {
		// A name made only of whitespace counts as missing, just as null or empty does.
		if (state.getName() == null || state.getName().isBlank()) {
			error(STATE_WITHOUT_NAME_MSG, state, BasePackage.Literals.NAMED_ELEMENT__NAME, STATE_WITHOUT_NAME_CODE);
		}
	}
}
