package com.syvilia.sct.generator.core.execution;

/**
 * Reports to standard output, errors to standard error.
 */
public class DefaultGeneratorLogger implements IGeneratorLogger {

	@Override
	public void log(String message) {
		System.out.println(message);
	}

	@Override
	public void logError(Throwable t) {
		System.err.println(t.getMessage() == null ? t.toString() : t.getMessage());
	}
}
