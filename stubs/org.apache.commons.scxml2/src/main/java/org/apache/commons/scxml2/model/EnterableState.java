/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a state or parallel that
 * is entered and left, wrapping the TransitionTarget of Commons SCXML 0.9. Only the members the
 * code calls.
 */
package org.apache.commons.scxml2.model;

public class EnterableState extends TransitionTarget {

	public EnterableState(org.apache.commons.scxml.model.TransitionTarget target) {
		super(target);
	}
}
