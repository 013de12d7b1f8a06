/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: told when states are
 * entered and left and transitions taken, called by a listener adapter for Commons SCXML 0.9. Only
 * the members the code calls.
 */
package org.apache.commons.scxml2;

import org.apache.commons.scxml2.model.EnterableState;
import org.apache.commons.scxml2.model.Transition;
import org.apache.commons.scxml2.model.TransitionTarget;

public interface SCXMLListener {

	void onEntry(EnterableState state);

	void onExit(EnterableState state);

	/**
	 * event is the name of the event being triggered, null while the executor starts (go).
	 */
	void onTransition(TransitionTarget from, TransitionTarget to, Transition transition, String event);
}
