package com.syvilia.sct.model.sexec.transformation;

/**
 * The names the transformation gives to the sequences, methods and other features of a flow.
 * Generators and the extensions find them by these names.
 */
public interface SexecNames {

	/**
	 * Generators and extensions look these up by string, so changing a value breaks every lookup
	 * by that name.
	 */
	String ENTER_SEQUENCE_DEFAULT = "enterSequence_default";
	String SHALLOW_ENTER_SEQUENCE = "shallowEnterSequence";
	String DEEP_ENTER_SEQUENCE = "deepEnterSequence";
	String EXIT_SEQUENCE = "exitSequence";
	String REACT_SEQUENCE = "react";
	String ENTRY_ACTION = "entryAction";
	String EXIT_ACTION = "exitAction";
	String INIT_SEQUENCE = "initSequence";
	String STATIC_INIT_SEQUENCE = "staticInitSequence";
	String CHECK = "check";
	String EFFECT = "effect";

	String ENTER = "enter";
	String EXIT = "exit";
	/**
	 * Same string as REACT_SEQUENCE.
	 */
	String REACT = "react";
	String RUN_CYCLE = "runCycle";
	String MICRO_STEP = "microStep";
	String CLEAR_IN_EVENTS = "clearInEvents";

	String DEFAULT_INTERFACE = "default";
	String TIME_EVENT = "time_event";
	String VALUE = "value";
}
