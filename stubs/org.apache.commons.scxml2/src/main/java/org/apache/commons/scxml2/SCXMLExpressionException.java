/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: an expression the
 * evaluator cannot evaluate; the stand-in hands it on to Commons SCXML 0.9 as its expression error.
 * Only the members the code calls.
 */
package org.apache.commons.scxml2;

public class SCXMLExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public SCXMLExpressionException(String message) {
		super(message);
	}

	public SCXMLExpressionException(String message, Throwable cause) {
		super(message, cause);
	}
}
