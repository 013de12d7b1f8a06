/*
 * Builds the C++ include directives for a generated statechart by appending to the caller's list
 * in three steps: the superclass's includes, one quoted include for each external header file
 * found for the flow, and the event-driven provider's includes when the statechart has an
 * "EventDriven" annotation. The same list is then returned.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.sct.domain.c.runtime.generator.ExternalIncludes;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.base.types.Annotation;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.c.extensions.Naming;
import org.syvilia.sct.generator.cpp.StandardCppIncludeProvider;
import org.syvilia.sct.generator.cpp.eventdriven.EventDrivenCppIncludeProviderModule;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;

public class CDomainCppIncludeProvider extends StandardCppIncludeProvider
		implements IncludeProvider {

	@Inject
	@Extension
	private Naming naming;

	@Inject
	@Extension
	private ExternalIncludes externalIncludes;

	@Inject
	protected EventDrivenCppIncludeProviderModule eventDrivenprovider;

	@Override
	public List<CharSequence> getIncludes(final ExecutionFlow it,
			final List<CharSequence> includes,
			@Extension final IGenArtifactConfigurations artifactConfigs) {
		List<CharSequence> result = null;
		// The return value is discarded, so only changes the superclass makes to the passed list
		// reach the result.
		super.getIncludes(it, includes, artifactConfigs);

		Set<String> headerFiles = externalIncludes.includeFiles(it);
		Consumer<String> _function = new Consumer<String>() {
			@Override
			public void accept(String headerFile) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("#include \"");
				String _module = CDomainCppIncludeProvider.this.naming
						.module(it);
				String _h = CDomainCppIncludeProvider.this.naming.h(_module);

				// Each header path is made relative to the module header name derived from the
				// flow.
				String _relativeTo = artifactConfigs.relativeTo(headerFile, _h);
				_builder.append(_relativeTo, "");
				_builder.append("\"");
				includes.add(_builder.toString());

			}
		};
		headerFiles.forEach(_function);

		EObject _sourceElement = it.getSourceElement();
		// The cast requires the flow's source element to be a Statechart; any other type throws
		// ClassCastException.
		Statechart _statechart = (Statechart) _sourceElement;
		Annotation _annotationOfType = _statechart
				.getAnnotationOfType("EventDriven");
		// Only whether the annotation is present matters; its arguments are not read.
		boolean eventDriven = _annotationOfType != null;
		if (eventDriven) {
			eventDrivenprovider.getIncludes(it, includes, artifactConfigs);

		}
		// The returned list is the same instance passed in, now holding every appended include.
		result = includes;
		return result;


	}
}
