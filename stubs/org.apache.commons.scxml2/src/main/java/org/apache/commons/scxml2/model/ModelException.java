/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a flawed SCXML document
 * or a state machine that cannot run, wrapping the ModelException of Commons SCXML 0.9. Only the
 * members the code calls.
 */
package org.apache.commons.scxml2.model;

public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModelException(String message) {
		super(message);
	}

	public ModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
