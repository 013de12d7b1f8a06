/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: whether an executor
 * still runs; once stopped, the executor hands no more events on to Commons SCXML 0.9. Only the
 * members the code calls.
 */
package org.apache.commons.scxml2;

public class SCXMLExecutionContext {

	private volatile boolean running = true;

	SCXMLExecutionContext() {
	}

	/**
	 * Stops the execution: further events are ignored and a step still running is aborted at its next
	 * state entry or exit.
	 */
	public void stop() {
		running = false;
	}

	void start() {
		running = true;
	}

	boolean isRunning() {
		return running;
	}
}
