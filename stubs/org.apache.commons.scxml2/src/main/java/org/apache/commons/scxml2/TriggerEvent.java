/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: an event with its type
 * and payload, which the executor hands on to Commons SCXML 0.9 as its own TriggerEvent. Only the
 * members the code calls.
 */
package org.apache.commons.scxml2;

public class TriggerEvent {

	private final String name;
	private final int type;
	private final Object payload;

	public TriggerEvent(String name, int type, Object payload) {
		this.name = name;
		this.type = type;
		this.payload = payload;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Object getPayload() {
		return payload;
	}
}
