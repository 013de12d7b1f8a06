/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: receives the errors of a
 * running state machine, which Commons SCXML 0.9 reports. Only the members the code calls.
 */
package org.apache.commons.scxml2;

public interface ErrorReporter {

	/**
	 * errCtx is the 0.9 model object the error is about (a state, transition or action), or null.
	 */
	void onError(String errCode, String errDetail, Object errCtx);
}
