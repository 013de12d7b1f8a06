package com.syvilia.sct.generator.typescript;

import com.syvilia.sct.generator.core.artifacts.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.generator.IFileSystemAccess;

/**
 * statemachine.interface.ts: the interface of all state machines.
 */
public class IStatemachine implements IContentTemplate<ExecutionFlow> {

	/**
	 * Also imported by each state machine module as './statemachine.interface'.
	 */
	public static final String FILE_NAME = "statemachine.interface.ts";

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations artifacts) {
		return """
				export interface IStatemachine {
					/** Activates the state machine: it enters its initial states. */
					enter(): void;

					/** Deactivates the state machine: it exits its active states. */
					exit(): void;

					/** Performs a 'run to completion' step. */
					runCycle(): void;

					/** Whether the state machine has been entered and not exited. */
					isActive(): boolean;

					/** Whether all active states are final states. */
					isFinal(): boolean;
				}
				""";
	}

	/**
	 * Writes the interface beside the state machine.
	 */
	public void generateIStatemachine(ExecutionFlow flow, GeneratorEntry entry, IFileSystemAccess fsa) {
		// The content ignores the artifact configurations, so null is passed. The file is written
		// under its plain name.
		fsa.generateFile(FILE_NAME, content(flow, entry, null));
	}
}
