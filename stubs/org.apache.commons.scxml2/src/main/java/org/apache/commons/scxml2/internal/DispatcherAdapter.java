/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: the Commons SCXML 0.9
 * event dispatcher that hands sends and cancellations on to the scxml2 dispatcher. Only the members
 * the code calls.
 */
package org.apache.commons.scxml2.internal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.scxml2.EventDispatcher;

public class DispatcherAdapter implements org.apache.commons.scxml.EventDispatcher {

	private final EventDispatcher dispatcher;

	public DispatcherAdapter(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * The scxml2 dispatcher, or null.
	 */
	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public void cancel(String sendId) {
		if (dispatcher != null) {
			dispatcher.cancel(sendId);
		}
	}

	/**
	 * Only a &lt;send&gt; the reader did not bridge comes here (SendAction calls the scxml2 dispatcher itself), so
	 * there is no internal queue to offer.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void send(String sendId, String target, String targetType, String event, Map params, Object hints,
			long delay, List externalNodes) {
		if (dispatcher != null) {
			dispatcher.send(Collections.emptyMap(), sendId, target, targetType, event, params, hints, delay);
		}
	}
}
