/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a queue that takes
 * events, here the internal event queue of a Commons SCXML 0.9 step. Only the members the code
 * calls.
 */
package org.apache.commons.scxml2;

public interface SCXMLIOProcessor {

	void addEvent(TriggerEvent event);
}
