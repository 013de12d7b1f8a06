package com.syvilia.sct.generator.core.execution;

import com.google.inject.ImplementedBy;

/**
 * Where the generator core and the generators report the progress of a generation to the user (SCC:
 * the console).
 */
@ImplementedBy(DefaultGeneratorLogger.class)
public interface IGeneratorLogger {

	/**
	 * Reports one progress message of the running generation to the user.
	 */
	void log(String message);
}
