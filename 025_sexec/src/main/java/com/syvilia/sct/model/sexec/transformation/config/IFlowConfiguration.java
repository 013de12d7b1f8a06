package com.syvilia.sct.model.sexec.transformation.config;

import com.google.inject.ImplementedBy;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * How a statechart is executed, as the transformation builds its flow: a generator may bind its
 * own configuration to decide differently from the statechart's annotations.
 */
@ImplementedBy(DefaultFlowConfiguration.class)
public interface IFlowConfiguration {

	/**
	 * Each raised in event triggers a run cycle (else the cycles run periodically).
	 */
	boolean isEventDriven(Statechart statechart);

	/**
	 * Parent states react before their substates (else substates first).
	 */
	boolean isParentFirstExecution(Statechart statechart);

	/**
	 * A run cycle repeats its micro steps until the state configuration is stable.
	 */
	boolean isSuperStepsEnabled(Statechart statechart);

	/**
	 * In events raised between two cycles are buffered and seen together by the next cycle.
	 */
	boolean isInEventBuffering(Statechart statechart);

	/**
	 * Local events raised during a cycle are buffered and seen by the next cycle.
	 */
	boolean isLocalEventBuffering(Statechart statechart);

	/**
	 * In events wait in a queue and each is processed by a cycle of its own.
	 */
	boolean isApplyIncomingEventQueue(Statechart statechart);

	/**
	 * Local events wait in a queue and each is processed by a cycle of its own.
	 */
	boolean isApplyInternalEventQueue(Statechart statechart);
}
