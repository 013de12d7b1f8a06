package com.syvilia.sct.model.stext.concepts;

import com.syvilia.sct.model.sgraph.ReactionProperty;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.stext.ExitPointSpec;

/**
 * Transitions that leave a composite state through one of its exits: "# name>" names the exit.
 */
public class ExitTransition {

	/**
	 * The name of a transition leaving through an exit without a name.
	 */
	public static final String DEFAULT_EXIT = "default";

	/**
	 * The exit that the transition's exit point spec names, else {@value #DEFAULT_EXIT}.
	 */
	public String exitPointName(Transition transition) {
		for (ReactionProperty property : transition.getProperties()) {
			// A spec without a name is skipped. The first named spec wins; later ones are ignored.
			if (property instanceof ExitPointSpec && ((ExitPointSpec) property).getExitpoint() != null) {
				return ((ExitPointSpec) property).getExitpoint();
			}
		}
		// Also returned for a transition without properties, so an exit named "default" cannot be
		// told from an unnamed one.
		return DEFAULT_EXIT;
	}
}
