package com.syvilia.sct.generator.c.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_tracing.h: the trace handler of state machines. A state machine that has one tells it what it
 * does: it is entered, enters or exits a state (given by its enumerator), raises an event or sets a
 * variable (given by its feature number, see {@link MetaSource}, and the address of its value), starts
 * or ends a run cycle, sets, unsets or raises a time event (given by its number).
 */
public class TracingHeader implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		// An empty license text adds nothing; any other is followed by a blank line.
		String licenseText = _genmodelEntries.getLicenseText(entry);
		// Only %s is a format specifier, taking the path to sc_types.h, so a literal % must be
		// written %%. The trace events number from 0 in the listed order; a handler built
		// separately sees other numbers if they are reordered. sc_trace tests only the handler, so
		// a handler must set trace.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_TRACING_H_
				#define SC_TRACING_H_

				#include "%s"

				#ifdef __cplusplus
				extern "C" {
				#endif

				/*! What a state machine tells its trace handler. */
				typedef enum {
					sc_trace_enter,
					sc_trace_state_entered,
					sc_trace_state_exited,
					sc_trace_event_raised,
					sc_trace_variable_set,
					sc_trace_run_cycle_start,
					sc_trace_run_cycle_end,
					sc_trace_time_event_set,
					sc_trace_time_event_unset,
					sc_trace_time_event_expired
				} sc_trace_event;

				typedef struct sc_trace_handler sc_trace_handler;

				/*! Receives what a state machine does: the event, the state or feature number and the address of the value. */
				struct sc_trace_handler {
					void (*trace)(sc_trace_handler *handler, void *machine, sc_trace_event event, sc_integer feature, const void *value);
				};

				/*! Tells the handler, if there is one. */
				static inline void sc_trace(sc_trace_handler *handler, void *machine, sc_trace_event event, sc_integer feature, const void *value)
				{
					if (handler != sc_null) {
						handler->trace(handler, machine, event, feature, value);
					}
				}

				#ifdef __cplusplus
				}
				#endif

				#endif /* SC_TRACING_H_ */
				""".formatted(locations.relativeTo("sc_types.h", "sc_tracing.h"));
	}
}
