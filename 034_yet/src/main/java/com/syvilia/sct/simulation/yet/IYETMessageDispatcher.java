package com.syvilia.sct.simulation.yet;

/**
 * Takes the messages that a port receives for an instance.
 */
public interface IYETMessageDispatcher {

	/**
	 * Called on the port's reader thread, once for each parsed line, with the instance's scope
	 * already removed from the key.
	 */
	void accept(YETMessage<?> message);

	/**
	 * Returns once the trace has started.
	 */
	void waitForStart();
}
