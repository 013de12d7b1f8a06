/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: sends the events of
 * <send> and cancels delayed ones, called by the stand-in's actions and its dispatcher adapter for
 * Commons SCXML 0.9. Only the members the code calls.
 */
package org.apache.commons.scxml2;

import java.util.Map;

public interface EventDispatcher {

	/**
	 * Sends event after delay milliseconds. ioProcessors holds "#_internal", whose addEvent puts an event on
	 * the internal queue of the step that runs the &lt;send&gt;; it is valid only during this call.
	 */
	void send(Map<String, SCXMLIOProcessor> ioProcessors, String id, String target, String type, String event,
			Object data, Object hints, long delay);

	void cancel(String sendId);

	EventDispatcher newInstance();
}
