package com.syvilia.sct.model.stext.validation;

import com.syvilia.base.expressions.expressions.EventSpec;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.stext.EntryEvent;
import com.syvilia.sct.model.stext.stext.ExitEvent;

import org.eclipse.xtext.validation.Check;

/**
 * 'entry' and 'exit' happen to a state: they trigger its local reactions, not transitions.
 */
public class ReactionValidator extends STextBaseValidator {

	public static final String ENTRY_EXIT_TRIGGER_MSG = "'entry' and 'exit' trigger local reactions, not transitions.";
	public static final String ENTRY_EXIT_TRIGGER_CODE = "EntryExitTrigger";

	@Check
	public void checkTransitionTrigger(ReactionTrigger trigger) {
		// Only triggers of transitions are checked: a local reaction of a state may name entry and
		// exit.
		if (!(trigger.eContainer() instanceof Transition)) {
			return;
		}
		for (EventSpec event : trigger.getTriggers()) {
			if (event instanceof EntryEvent || event instanceof ExitEvent) {
				// Reported on the event itself, so each entry or exit in the trigger list gets its
				// own error.
				error(ENTRY_EXIT_TRIGGER_MSG, event, null, ENTRY_EXIT_TRIGGER_CODE);
			}
		}
	}
}
