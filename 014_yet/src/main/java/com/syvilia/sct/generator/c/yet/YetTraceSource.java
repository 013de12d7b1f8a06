package com.syvilia.sct.generator.c.yet;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Generates yet_sc_tracer.c, the trace handler of sc_tracing.h that sends what a state machine does as
 * YET update messages of its scope (see {@link YETNaming} for the meta features): entering the machine as
 * the init message <code>@Enter</code> with the scope's name, entering and exiting a state as
 * <code>@StateEntered</code> and <code>@StateExited</code> with its name, a raised event or a set variable
 * by its name with its value (an in event that the host raised through the scope is not sent back), the
 * run cycle as <code>@RunCycleStart</code> and <code>@RunCycleEnd</code>, a time event as
 * <code>@tev.&lt;number&gt;.Set</code>, <code>Unset</code> or <code>Expire</code>. The timestamps are the
 * client's {@code yet_current_timestamp()}; the names and values come from the tracer's trace info
 * provider.
 */
public class YetTraceSource implements IContentTemplate {

	@Inject
	@Extension
	private GenmodelEntries _genmodelEntries;

	@Inject
	@Extension
	private YETNaming _yETNaming;

	@Override
	public String content(final ExecutionFlow flow, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
		// An empty license text adds nothing, not even the two line breaks that otherwise separate
		// it from the code.
		String licenseText = _genmodelEntries.getLicenseText(entry);
		// The arguments of formatted fill the %s placeholders in their order in the template. That
		// order is the include path of the header as seen from yet_sc_tracer.c, then the meta
		// feature names of enter, state entered, state exited, run cycle start, run cycle end,
		// time event set, unset and expire. A placeholder added or moved in the template needs its
		// argument moved too. A doubled %% stays a single % in the C source, so the C sprintf gets
		// %ld for the time event's number and %s for its kind. In the C code, an event raised
		// while skip_raised_in_event is above zero only counts that number down and sends nothing.
		// An event without a value is sent with a null text.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#include <stdio.h>
				#include "%s"

				static void yet_sc_tracer_send(yet_sc_tracer *tracer, enum yet_message_type type, char *feature, sc_boolean meta, char *value)
				{
					char key[YET_SCOPE_SEND_BUF_LEN];
					yet_message msg;
					msg.type = type;
					msg.timestamp = yet_current_timestamp();
					msg.key = yet_scope_create_message(&(tracer->scope), feature, key, meta);
					msg.value = value;
					yet_scope_send(&(tracer->scope), &msg);
				}

				static void yet_sc_trace(sc_trace_handler *handler, void *machine, sc_trace_event event, sc_integer feature, const void *value)
				{
					yet_sc_tracer *tracer = (yet_sc_tracer *) handler;
					char buf[YET_SCOPE_SEND_BUF_LEN];
					char *text = sc_null;
					(void) machine;
					switch (event) {
						case sc_trace_enter:
							tracer->is_running = bool_true;
							yet_sc_tracer_send(tracer, INIT, "%s", bool_true, tracer->scope.name);
							break;
						case sc_trace_state_entered:
							yet_sc_tracer_send(tracer, UPDATE, "%s", bool_true, tracer->traceinfoProvider.stateName(feature));
							break;
						case sc_trace_state_exited:
							yet_sc_tracer_send(tracer, UPDATE, "%s", bool_true, tracer->traceinfoProvider.stateName(feature));
							break;
						case sc_trace_event_raised:
							if (tracer->skip_raised_in_event > 0) {
								tracer->skip_raised_in_event--;
								break;
							}
							if (value != sc_null) {
								text = tracer->traceinfoProvider.featureValue(feature, value, buf);
							}
							yet_sc_tracer_send(tracer, UPDATE, tracer->traceinfoProvider.featureName(feature), bool_false, text);
							break;
						case sc_trace_variable_set:
							text = tracer->traceinfoProvider.featureValue(feature, value, buf);
							yet_sc_tracer_send(tracer, UPDATE, tracer->traceinfoProvider.featureName(feature), bool_false, text);
							break;
						case sc_trace_run_cycle_start:
							yet_sc_tracer_send(tracer, UPDATE, "%s", bool_true, sc_null);
							break;
						case sc_trace_run_cycle_end:
							yet_sc_tracer_send(tracer, UPDATE, "%s", bool_true, sc_null);
							break;
						case sc_trace_time_event_set:
						case sc_trace_time_event_unset:
						case sc_trace_time_event_expired:
							sprintf(buf, "tev.%%ld.%%s", (long) feature, event == sc_trace_time_event_set ? "%s"
								: event == sc_trace_time_event_unset ? "%s" : "%s");
							yet_sc_tracer_send(tracer, UPDATE, buf, bool_true, sc_null);
							break;
					}
				}

				void yet_init_sc_tracer(yet_sc_tracer *tracer, sc_machine_ptr machine, yet_handler actor)
				{
					tracer->traceEventHandler.trace = yet_sc_trace;
					tracer->machine = machine;
					tracer->skip_raised_in_event = 0;
					tracer->is_running = bool_false;
					yet_scope_init(&(tracer->scope), sc_null, "", actor, tracer);
				}
				""".formatted(locations.relativeTo("yet_sc_tracer.h", "yet_sc_tracer.c"), _yETNaming.start(), _yETNaming.stateEntered(),
				_yETNaming.stateExited(), _yETNaming.runCycleStart(), _yETNaming.runCycleEnd(), _yETNaming.timeEventSet(),
				_yETNaming.timeEventUnset(), _yETNaming.timeEventExpire());
	}
}
