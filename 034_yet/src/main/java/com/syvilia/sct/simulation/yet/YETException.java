package com.syvilia.sct.simulation.yet;

/**
 * A failure of the YET protocol: a line that is no message, a message that has no written form.
 */
public class YETException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, no cause.
	 */
	public YETException(String msg) {
		super(msg);
	}
}
