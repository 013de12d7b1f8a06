package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Singleton;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sexec.Sequence;

/**
 * State machine concepts are behaviour that a generator writes itself where it is referred to:
 * named concept sequences (e.g. <code>traceSubCycleStart</code>) and features whose name starts
 * with '@' (e.g. <code>@nextEvent</code>).
 */
@Singleton
public class StateMachineBehaviorConcept {

	public static final String CONCEPT_PREFIX = "@";

	public boolean isStateMachineConcept(NamedElement element) {
		if (element == null) {
			return false;
		}
		// Any named element whose name starts with '@' counts, whatever its type.
		if (element.getName() != null && element.getName().startsWith(CONCEPT_PREFIX)) {
			return true;
		}
		// A named sequence with no container also counts, i.e. one not placed inside a flow;
		// unnamed ones do not.
		return element instanceof Sequence && element.eContainer() == null && element.getName() != null;
	}
}
