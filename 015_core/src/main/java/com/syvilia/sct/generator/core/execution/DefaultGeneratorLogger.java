package com.syvilia.sct.generator.core.execution;

/**
 * Reports to standard output.
 */
public class DefaultGeneratorLogger implements IGeneratorLogger {

	@Override
	public void log(String message) {
		// Each message is printed on its own line, without a prefix.
		System.out.println(message);
	}
}
