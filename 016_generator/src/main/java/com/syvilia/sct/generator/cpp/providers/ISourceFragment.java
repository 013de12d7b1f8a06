package com.syvilia.sct.generator.cpp.providers;

import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * A piece of the generated code of a state machine.
 */
public interface ISourceFragment {

	/**
	 * Returns the code this fragment adds for the flow. The protected and private member fragments
	 * are bound by name under the constants in StatemachineClassDeclaration.
	 */
	CharSequence get(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs);
}
