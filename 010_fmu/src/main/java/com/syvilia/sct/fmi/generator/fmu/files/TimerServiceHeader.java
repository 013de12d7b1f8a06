/*
 * Builds the text of a C header for a timer service and returns it as one string from content().
 * The text has include guards, an include of the sc_types header given as a path relative to the
 * timer service header, the FMI 2 function types include, and C++ linkage guards around the
 * declarations. It declares a timer record, a linked task node, two callback pointer types, a
 * service record holding the task list and callbacks, and prototypes for the service functions.
 * Neither the execution flow nor the generator entry changes the text; only the naming extension
 * and the artifact locations are used.
 */
package com.syvilia.sct.fmi.generator.fmu.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

public class TimerServiceHeader implements IContentTemplate {

	/**
	 * Supplies h(), which turns the base name sc_types into a header file name; Guice injects it,
	 * so an instance built with new would have it null and content() would fail at the include
	 * line.
	 */
	@Inject @Extension
	private Naming naming;
	
	/**
	 * Appends the header line by line into a StringConcatenation, where each newLine() ends the
	 * current line, so the literal strings and the newLine calls together fix the exact layout of
	 * the output.
	 */
	@Override
	public String content(ExecutionFlow s, GeneratorEntry entry, @Extension IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* Timer Service Header");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef SC_TIMER_SERVICE_H_");
		_builder.newLine();
		_builder.append("#define SC_TIMER_SERVICE_H_");
		_builder.newLine();
		_builder.newLine();
		// The sc_types path is resolved against the location of sc_timer_service.h rather than
		// written as a bare name, so the include still resolves when the two headers are set to
		// different output folders.
		_builder.append("#include \"");
		String _relativeTo = locations.relativeTo(naming.h("sc_types"), "sc_timer_service.h");
		_builder.append(_relativeTo);
		_builder.append("\"");
		// newLineIfNotEmpty ends the line only when it holds text; here it always does, because
		// the line already starts with #include.
		_builder.newLineIfNotEmpty();
		_builder.append("#include \"fmi2FunctionTypes.h\"");
		_builder.newLine();
		_builder.newLine();
		// Wrapping the declarations in extern "C" when compiled as C++ keeps C linkage for the
		// functions; the matching closing brace is emitted near the end, before the include guard
		// closes.
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("extern \"C\" {");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/*! file/ Interface definition of a POSIX thread based timer service for SYVILIA SCT state machines. */");
		_builder.newLine();
		_builder.newLine();
		// One timer entry: relative and absolute times in milliseconds, a periodic flag, the event
		// id to raise, a priority and a flag marking run cycle entries.
		_builder.append("typedef struct {");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer rel_time_ms;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer abs_time_ms;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_boolean periodic;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_eventid pt_evid;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer priority;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_boolean isRunCycle;");
		_builder.newLine();
		_builder.append("} sc_timer_t;");
		_builder.newLine();
		_builder.newLine();
		// The struct carries the tag sc_timer_task_s because its next pointer refers to its own
		// type, which an anonymous typedef cannot do; the nodes form a singly linked list.
		_builder.append("typedef struct sc_timer_task_s {");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_timer_t timer;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("struct sc_timer_task_s * next;");
		_builder.newLine();
		_builder.append("} sc_timer_task_t;");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/*! Function pointer type for state machines raiseEvent function. */");
		_builder.newLine();
		_builder.append("typedef void (*sc_raise_time_event_fp)(void *handle, sc_eventid evid);");
		_builder.newLine();
		_builder.append("typedef void (*sc_run_cycle_fp)(void *handle);");
		_builder.newLine();
		_builder.newLine();
		// Service state: tasks points to the head of the task list, and the two function pointers
		// are called with handle as their first argument, as their typedefs declare.
		_builder.append("typedef struct {");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_timer_task_t * tasks;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_raise_time_event_fp raise_event_func;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_run_cycle_fp run_cycle_func;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_boolean event_driven;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer cycle_period;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("void* handle;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("fmi2CallbackFunctions* functionsCallback;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer current_time_ms;");
		_builder.newLine();
		_builder.newLine();
		_builder.append("} sc_timer_service_t;");
		_builder.newLine();
		_builder.newLine();
		// The init parameters mirror the service fields in the same order, except tasks and
		// current_time_ms, which are not passed in.
		_builder.append("void sc_timer_service_init(");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_timer_service_t * ts,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_raise_time_event_fp raise_event_func,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_run_cycle_fp run_cycle_func,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_boolean event_driven,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer cycle_period,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("void* handle,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("fmi2CallbackFunctions* functionsCallback");
		_builder.newLine();
		_builder.append(");");
		_builder.newLine();
		_builder.newLine();
		// Takes a single time value, a periodic flag and an event id for one timer record; the
		// record itself is passed by pointer.
		_builder.append("void sc_timer_init(");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_timer_t * t,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_integer time_ms,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_boolean periodic,");
		_builder.newLine();
		_builder.append("	");
		_builder.append("sc_eventid evid");
		_builder.newLine();
		_builder.append(");");
		_builder.newLine();
		_builder.newLine();
		_builder.append("void sc_timer_service_clear_all_timer(sc_timer_service_t * ts);");
		_builder.newLine();
		_builder.append("void sc_timer_service_proceed_time(sc_timer_service_t * ts, sc_integer time_ms);");
		_builder.newLine();
		_builder.append("void sc_timer_service_proceed_cycles(sc_timer_service_t * ts, sc_integer cycles);");
		_builder.newLine();
		_builder.append("sc_timer_t sc_timer_service_proceed(sc_timer_service_t * ts);");
		_builder.newLine();
		_builder.append("sc_integer sc_timer_service_next_time(sc_timer_service_t * ts);");
		_builder.newLine();
		_builder.newLine();
		// insert_timer takes the timer by value, so it receives a copy of the caller's struct.
		_builder.append("void insert_timer(sc_timer_service_t * ts, sc_timer_t te);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("void delete_task(sc_timer_service_t * ts, sc_timer_task_t* task);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("sc_timer_task_t * find_time_event(sc_timer_service_t * ts, sc_eventid evid);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("sc_timer_task_t * pop_task(sc_timer_service_t * ts);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("sc_integer compare(sc_timer_t * a, sc_timer_t * b);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#endif /* SC_TIMER_SERVICE_H_ */");
		_builder.newLine();
		_builder.newLine();
		// The result is the complete header text, ending with two blank lines after the guard
		// comment.
		return _builder.toString();
	}
}
