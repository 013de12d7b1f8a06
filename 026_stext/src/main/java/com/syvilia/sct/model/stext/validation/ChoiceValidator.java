package com.syvilia.sct.model.stext.validation;

import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.stext.DefaultTrigger;

import org.eclipse.xtext.validation.Check;

/**
 * A choice is left at once: one of its outgoing transitions should be taken whatever the guards
 * say, i.e. have no trigger or 'default' ('else').
 */
public class ChoiceValidator extends STextBaseValidator {

	public static final String CHOICE_WITHOUT_DEFAULT_MSG = "A choice should have a transition without guard or with 'default' (or 'else'), so that it is always left.";
	public static final String CHOICE_WITHOUT_DEFAULT_CODE = "ChoiceWithoutDefault";

	@Check
	public void checkChoiceDefault(Choice choice) {
		// A choice without outgoing transitions gets no warning from this check.
		if (choice.getOutgoingTransitions().isEmpty()) {
			return;
		}
		for (Transition transition : choice.getOutgoingTransitions()) {
			// One transition without a trigger, or with a default trigger, is enough, and the
			// check stops at the first one.
			if (transition.getTrigger() == null || transition.getTrigger() instanceof DefaultTrigger) {
				return;
			}
		}
		// This is a warning, not an error, and it is placed on the choice as a whole.
		warning(CHOICE_WITHOUT_DEFAULT_MSG, choice, null, CHOICE_WITHOUT_DEFAULT_CODE);
	}
}
