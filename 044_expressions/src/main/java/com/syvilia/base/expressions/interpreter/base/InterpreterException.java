package com.syvilia.base.expressions.interpreter.base;

/**
 * A program cannot be executed: a symbol that cannot be resolved, a value that does not fit its
 * operator, a division by zero...
 */
public class InterpreterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InterpreterException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that made the program fail as the cause, with its stack trace.
	 */
	public InterpreterException(String message, Throwable cause) {
		super(message, cause);
	}
}
