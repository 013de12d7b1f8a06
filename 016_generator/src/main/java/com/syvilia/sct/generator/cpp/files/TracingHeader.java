package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_tracing.h: <code>sc::trace::TraceObserver&lt;T&gt;</code>, what a state machine tells that it enters
 * and exits its states (of the type <code>T</code>).
 */
public class TracingHeader implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	/**
	 * A fixed header; only the license text varies.
	 */
	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// The virtual destructor lets an observer be deleted through a TraceObserver pointer and
		// still run the derived destructor.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_TRACING_H_
				#define SC_TRACING_H_

				namespace sc {
				namespace trace {

				template<typename T> class TraceObserver
				{
					public:
						virtual ~TraceObserver() {}

						virtual void stateEntered(T state) = 0;

						virtual void stateExited(T state) = 0;
				};

				} /* namespace sc::trace */
				} /* namespace sc */

				#endif /* SC_TRACING_H_ */
				""";
	}
}
