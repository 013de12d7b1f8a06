/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a state, parallel or
 * pseudo state, wrapping the TransitionTarget of Commons SCXML 0.9. Only the members the code
 * calls.
 */
package org.apache.commons.scxml2.model;

public class TransitionTarget {

	private final org.apache.commons.scxml.model.TransitionTarget target;

	public TransitionTarget(org.apache.commons.scxml.model.TransitionTarget target) {
		this.target = target;
	}

	public String getId() {
		return target.getId();
	}
}
