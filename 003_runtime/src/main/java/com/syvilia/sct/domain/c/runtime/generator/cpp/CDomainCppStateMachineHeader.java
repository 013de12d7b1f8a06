/*
 * Extends the C++ state machine header generator so that its include section also lists external
 * headers for the flow. The inherited include block is written first. Then each file returned by
 * the injected ExternalIncludes gets one quoted #include line, with its path written relative to
 * the generated header's own file name.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.sct.domain.c.runtime.generator.ExternalIncludes;

import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import org.syvilia.sct.generator.cpp.Naming;
import org.syvilia.sct.generator.cpp.StatemachineHeader;
import com.syvilia.sct.model.sexec.ExecutionFlow;

public class CDomainCppStateMachineHeader extends StatemachineHeader {
	
	@Inject @Extension
	private Naming naming;

	@Inject @Extension
	private ExternalIncludes externalIncludes;
	
	
	@Override
	public CharSequence includes(ExecutionFlow flow, final @Extension IGenArtifactConfigurations artifactConfigs) {
		StringConcatenation result = new StringConcatenation();
		CharSequence includes = super.includes(flow, artifactConfigs);
		result.append(includes, "");
		// Adds a line break only if the inherited block's last line holds text, so an empty base
		// result adds no blank line.
		result.newLineIfNotEmpty();

		Set<String> includedFiles = externalIncludes.includeFiles(flow);
		for(String file: includedFiles) {
			result.append("#include \"");
			String _module = this.naming.module(flow);
			String includedFile = this.naming.h(_module);
			// Asks the artifact configurations for the file's path as seen from the header named
			// after the flow's module.
			String _relativeTo = artifactConfigs.relativeTo(file, includedFile);
			result.append(_relativeTo, "");
			result.append("\"");
			result.newLineIfNotEmpty();
		}
		return result;
	}

}
