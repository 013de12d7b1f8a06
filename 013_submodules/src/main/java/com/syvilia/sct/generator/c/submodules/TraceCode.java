package com.syvilia.sct.generator.c.submodules;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.templates.TraceCodeGenerator;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The calls of the state machine's trace handler (sc_tracing.h): what is traced, the state or the
 * feature number and the address of the value; the core's {@link #notifyTrace} gives the traces of the
 * variables that an expression writes.
 */
public class TraceCode extends TraceCodeGenerator {

	@Inject
	@Extension
	protected Naming _naming;

	/**
	 * The call of the trace handler, e.g.
	 * <code>sc_trace(handle->trace_handler, handle, sc_trace_state_entered, Light_main_region_On, sc_null)</code>.
	 */
	public CharSequence trace(String event, CharSequence feature, CharSequence value) {
		// The handle expression is written twice: once to reach its trace_handler and once as the
		// second argument of sc_trace.
		return "sc_trace(" + _naming.scHandle() + "->trace_handler, " + _naming.scHandle() + ", " + event + ", " + feature + ", " + value + ")";
	}

	/**
	 * The trace of the change of the declaration's value, given by the expression of its address.
	 */
	public CharSequence traceCode(Declaration it, String valueAddress) {
		// The feature number is written as a decimal literal, so a declaration that is not found
		// is traced with the feature 0.
		return trace("sc_trace_variable_set", String.valueOf(featureId(it)), valueAddress);
	}

	/**
	 * The trace of a variable that an expression writes, with the address of its member.
	 */
	@Override
	protected CharSequence _notifyTrace(Object it) {
		// Only a VariableDefinition gets a set trace here, with the address of its member; any
		// other object goes to the core's default.
		return it instanceof VariableDefinition ? traceCode((Declaration) it, "&(" + _naming.access((VariableDefinition) it) + ")") : super._notifyTrace(it);
	}

	/**
	 * The number of an event or variable: 1 and on for those of the scopes in order, time events left
	 * out, as the tracers number them (0 is none).
	 */
	public int featureId(Declaration it) {
		ExecutionFlow flow = _sExecExtensions.flow(it);
		// Counting starts at 1 so that 0 is left for a declaration that is not found.
		int id = 1;
		for (Scope scope : flow.getScopes()) {
			for (Declaration declaration : Iterables.filter(scope.getDeclarations(), Declaration.class)) {
				// This is an identity check, and it comes before the increment, so a declaration's
				// number is one more than the count of numbered declarations before it. With the
				// scopes [eventA, timeEvent, varB], eventA is 1 and varB is 2.
				if (declaration == it) {
					return id;
				}
				// Time events and operations take no number, so they never shift the numbers of
				// the declarations after them.
				if (!(declaration instanceof TimeEvent) && !(declaration instanceof Operation)) {
					id++;
				}
			}
		}
		// A declaration that is in none of the flow's scopes gets 0.
		return 0;
	}
}
