package com.syvilia.sct.generator.c;

import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import java.util.List;

/**
 * Includes that the state machine header needs beside its own, e.g. the headers a domain's statechart
 * imports. Generator modules add providers to the set of them (a Guice multibinder).
 */
public interface IncludeProvider {

	/**
	 * The include directives, with paths relative to the state machine header.
	 */
	List<CharSequence> getIncludes(ExecutionFlow flow, IGenArtifactConfigurations artifactConfigs);
}
