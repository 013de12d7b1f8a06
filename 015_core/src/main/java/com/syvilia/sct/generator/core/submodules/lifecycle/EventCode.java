package com.syvilia.sct.generator.core.submodules.lifecycle;

import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * Generator submodule contract for the event processing code of an event-driven state machine, which
 * takes the queued events one by one.
 */
public interface EventCode {

	/**
	 * The code that takes the next queued event and processes it.
	 */
	public CharSequence eventNextCode(ExecutionFlow flow);

	/**
	 * The code of the function that gives the next queued event.
	 */
	public CharSequence getNextEventCode(ExecutionFlow flow);
}
