/*
 * Contract for generators that take an execution flow and its generator entry and write their
 * output through the given file system access.
 */
package com.syvilia.sct.generator.core;

import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public interface IExecutionFlowGenerator extends ISCTGenerator {
	public void generate(ExecutionFlow execFlow, GeneratorEntry entry, ISCTFileSystemAccess fsa);
}
