package com.syvilia.sct.generator.python.submodules;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The Python code of the state machine concepts a flow refers to by name (see
 * {@link com.syvilia.sct.model.sexec.concepts.StateMachineBehaviorConcept}): <code>@nextEvent</code>
 * raises the next queued event.
 */
public class NamedConceptSequenceCode {

	public static final String NEXT_EVENT = "@nextEvent";

	@Inject @Extension
	private EventCode _eventCode;

	/**
	 * A concept that Python does not generate leaves a comment.
	 */
	public CharSequence stateMachineConceptCode(final ExecutionFlow flow, final NamedElement concept) {
		// The match is exact and case-sensitive. Any other concept becomes a Python comment line
		// instead of failing the generation.
		if (NEXT_EVENT.equals(concept.getName())) {
			return _eventCode.eventNextCode(flow);
		}
		return "# Cannot generate the state machine concept '" + concept.getName() + "'.";
	}
}
