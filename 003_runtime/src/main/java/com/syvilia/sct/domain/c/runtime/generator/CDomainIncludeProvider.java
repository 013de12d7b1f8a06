package com.syvilia.sct.domain.c.runtime.generator;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Includes the headers whose declarations the state machine uses, relative to its header.
 */
public class CDomainIncludeProvider implements IncludeProvider {

	@Inject
	protected Naming naming;

	@Inject
	protected ExternalIncludes externalIncludes;

	@Override
	public List<CharSequence> getIncludes(ExecutionFlow flow, IGenArtifactConfigurations artifactConfigs) {
		List<CharSequence> includes = new ArrayList<>();
		for (String headerFile : externalIncludes.includeFiles(flow)) {
			// The path is made relative to the state machine's own header because the directive is
			// resolved from there. The includes keep the order in which includeFiles returns them.
			includes.add("#include \"" + artifactConfigs.relativeTo(headerFile, naming.h(naming.module(flow))) + "\"");
		}
		return includes;
	}
}
