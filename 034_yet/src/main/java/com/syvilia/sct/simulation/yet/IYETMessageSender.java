package com.syvilia.sct.simulation.yet;

/**
 * A message port that also sends messages to the other end.
 */
public interface IYETMessageSender {

	/**
	 * The outgoing counterpart of the dispatcher: the message goes to the other end of the port.
	 */
	void send(YETMessage<?> message);
}
