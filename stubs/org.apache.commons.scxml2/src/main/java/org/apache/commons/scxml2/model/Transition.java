/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a transition, wrapping
 * the Transition of Commons SCXML 0.9. Only the members the code calls.
 */
package org.apache.commons.scxml2.model;

public class Transition {

	private final org.apache.commons.scxml.model.Transition transition;

	public Transition(org.apache.commons.scxml.model.Transition transition) {
		this.transition = transition;
	}

	@Override
	public String toString() {
		return "Transition{event=" + transition.getEvent() + ", target=" + transition.getNext() + "}";
	}
}
