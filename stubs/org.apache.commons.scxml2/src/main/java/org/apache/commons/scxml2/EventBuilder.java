/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: builds a TriggerEvent,
 * which the executor hands on to Commons SCXML 0.9. Only the members the code calls.
 */
package org.apache.commons.scxml2;

public class EventBuilder {

	private final String name;
	private final int type;
	private Object data;

	public EventBuilder(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public EventBuilder data(Object data) {
		this.data = data;
		return this;
	}

	public TriggerEvent build() {
		return new TriggerEvent(name, type, data);
	}
}
