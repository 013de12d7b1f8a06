package com.syvilia.sct.generator.core.execution;

import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.core.runtime.IStatus;

/**
 * Generates one entry of a generator model with the generator its injector provides. A generator module
 * may bind its own; else the generator core takes the one for the kind of generator bound
 * ({@link ExecutionFlowGeneratorEntryExecutor}, {@link SGraphGeneratorEntryExecutor}).
 */
public interface IGeneratorEntryExecutor {

	/**
	 * @return OK, or an error whose message says why the entry was not generated
	 */
	IStatus execute(GeneratorEntry entry);
}
