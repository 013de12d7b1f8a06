package com.syvilia.sct.generator.c.submodules;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.c.extensions.EventNaming;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The functions of events: raising an event (an in event by the user, an out or local event by the
 * state machine), the getters of out events, and the event queue of an event-driven state machine.
 * A raised event sets its flag (and value); a queued event (an in or local event of an event-driven
 * state machine) waits in its queue until the run cycle takes it, each in a cycle of its own, the local
 * events first. Raising an in event of an event-driven state machine runs the cycle.
 */
public class EventCode {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected EventNaming _eventNaming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected CLiterals _cLiterals;

	@Inject
	@Extension
	protected TraceCode _traceCode;

	/**
	 * The target language name of the event's type, as used in the value parameter, the getters
	 * and the queue union, such as sc_integer.
	 */
	protected String valueType(Event it) {
		return _iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
	}

	/**
	 * <code>void lightIface_raise_on(Light* handle, sc_integer value)</code>
	 */
	public CharSequence raiserSignature(ExecutionFlow flow, Event it) {
		// The value parameter is there only for an event with value.
		return "void " + _naming.asRaiser(it) + "(" + _naming.scHandleDecl(flow)
				+ (_sExecExtensions.hasValue(it) ? ", " + valueType(it) + " value" : "") + ")";
	}

	public CharSequence interfaceIncomingEventRaiser(ExecutionFlow flow, EventDefinition it) {
		return raiser(flow, it);
	}

	protected CharSequence raiser(ExecutionFlow flow, Event it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(raiserSignature(flow, it));
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		// append with an indentation indents only the lines after the first, which the tab before
		// it covers.
		_builder.append(raiserBody(flow, it), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	protected CharSequence raiserBody(ExecutionFlow flow, Event it) {
		StringConcatenation _builder = new StringConcatenation();
		String handle = _naming.scHandle();
		// A queued event is only put in its queue here; its flag and value are set when the
		// dispatch function takes it.
		if (_eventQueue.isQueued(it)) {
			// In events go to the in queue, local events to the internal one.
			String queue = "&(" + handle + "->" + (it.getDirection() == Direction.IN ? _eventNaming.inEventQueue() : _eventNaming.internalEventQueue()) + ")";
			if (_sExecExtensions.hasValue(it)) {
				// The value goes by address as void*; the add function copies it through a pointer
				// to the event's value type, so the two types must agree.
				_builder.append(_eventNaming.addToQueueValueFctID(flow) + "(" + queue + ", " + _eventNaming.eventEnumMemberName(it) + ", &value);");
			} else {
				_builder.append(_eventNaming.addToQueueFctID(flow) + "(" + queue + ", " + _eventNaming.eventEnumMemberName(it) + ");");
			}
			_builder.newLineIfNotEmpty();
			// The raise is traced on queuing, before the cycle for an in event runs.
			_builder.append(traceRaised(it) + ";");
			_builder.newLineIfNotEmpty();
			// Only an in event runs the cycle here; a local event is raised during a cycle and
			// waits to be taken after it.
			if (it.getDirection() == Direction.IN) {
				_builder.append(_naming.runCycleFctID(flow) + "(" + handle + ");");
				_builder.newLineIfNotEmpty();
			}
			return _builder;
		}
		// The value is stored before the flag, and both before the trace and the observers, so
		// these see the raised event with its value.
		if (_sExecExtensions.hasValue(it)) {
			_builder.append(_naming.valueAccess(it) + " = value;");
			_builder.newLineIfNotEmpty();
		}
		_builder.append(_naming.access(it) + " = " + _cLiterals.TRUE_LITERAL() + ";");
		_builder.newLineIfNotEmpty();
		_builder.append(traceRaised(it) + ";");
		_builder.newLineIfNotEmpty();
		if (_generatorPredicate.needsObservable(it)) {
			// An event without value passes the null literal to the pointer variant.
			_builder.append("sc_observable" + _eventNaming.eventType(it) + "_next(&(" + _naming.accessObservable(it) + "), "
					+ (_sExecExtensions.hasValue(it) ? "value" : _cLiterals.NULL_LITERAL()) + ");");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	protected CharSequence traceRaised(Event it) {
		// The feature number of the event and the address of the raiser's value parameter, or the
		// null literal without one.
		return _traceCode.trace("sc_trace_event_raised", String.valueOf(_traceCode.featureId(it)),
				_sExecExtensions.hasValue(it) ? "&value" : _cLiterals.NULL_LITERAL());
	}

	/**
	 * The out and local events that the state machine raises, which have internal raise functions.
	 */
	public Set<Event> raisedInternally(ExecutionFlow flow) {
		Set<Event> events = new LinkedHashSet<>();
		// Every raising anywhere in the flow counts; the linked set keeps one entry per event in
		// order of first raising, so prototypes and definitions list the same events in the same
		// order. Null definitions and in events, whose raisers are public, are left out.
		for (EventRaisingExpression raising : EcoreUtil2.eAllOfType(flow, EventRaisingExpression.class)) {
			Event event = (Event) _sExecExtensions.definition(raising.getEvent());
			if (event != null && event.getDirection() != Direction.IN) {
				events.add(event);
			}
		}
		return events;
	}

	/**
	 * Static prototypes let the raisers be called from code placed before their definitions.
	 */
	public CharSequence internalEventRaiserPrototypes(ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		for (Event event : raisedInternally(flow)) {
			_builder.append("static ");
			_builder.append(raiserSignature(flow, event));
			_builder.append(";");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	public CharSequence internalEventRaisers(ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		for (Event event : raisedInternally(flow)) {
			_builder.append("static ");
			_builder.append(raiser(flow, event));
			_builder.newLine();
		}
		return _builder;
	}

	/**
	 * <code>sc_boolean lightIface_is_raised_done(const Light* handle)</code>
	 */
	public CharSequence outgoingEventGetterSignature(ExecutionFlow flow, Event it) {
		return "sc_boolean " + _naming.asRaised(it) + "(const " + _naming.scHandleDecl(flow) + ")";
	}

	public CharSequence outgoingEventValueGetterSignature(ExecutionFlow flow, Event it) {
		return valueType(it) + " " + _naming.asValueGetter(it) + "(const " + _naming.scHandleDecl(flow) + ")";
	}

	public CharSequence outgoingEventObservableGetterSignature(ExecutionFlow flow, Event it) {
		return "sc_observable" + _eventNaming.eventType(it) + "* " + _naming.asObservableGetter(it) + "(" + _naming.scHandleDecl(flow) + ")";
	}

	public CharSequence interfaceOutgoingEventGetter(ExecutionFlow flow, EventDefinition it) {
		return function(outgoingEventGetterSignature(flow, it), "return " + _naming.access(it) + ";");
	}

	public CharSequence interfaceOutgoingEventValueGetter(ExecutionFlow flow, EventDefinition it) {
		return function(outgoingEventValueGetterSignature(flow, it), "return " + _naming.valueAccess(it) + ";");
	}

	public CharSequence interfaceOutgoingEventObservableGetter(ExecutionFlow flow, EventDefinition it) {
		return function(outgoingEventObservableGetterSignature(flow, it), "return &(" + _naming.accessObservable(it) + ");");
	}

	protected CharSequence function(CharSequence signature, CharSequence body) {
		// Signature S and body return x; give S, an opening brace, a tab-indented return x; and a
		// closing brace, each on its own line.
		return signature + "\n{\n\t" + body + "\n}\n";
	}

	/**
	 * Sets the flags of all events of the scopes to not raised: of the out events, or of the local
	 * and time events.
	 */
	public CharSequence clearEvents(ExecutionFlow flow, boolean outEvents) {
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : flow.getScopes()) {
			for (Event event : Iterables.filter(scope.getDeclarations(), Event.class)) {
				// A time event counts as local whatever its direction.
				boolean local = event instanceof TimeEvent || event.getDirection() == Direction.LOCAL;
				// With outEvents only out events that are not time events are cleared, otherwise
				// local and time events; in events are never cleared here.
				if (outEvents ? event.getDirection() == Direction.OUT && !(event instanceof TimeEvent) : local) {
					_builder.append(_naming.access(event) + " = " + _cLiterals.FALSE_LITERAL() + ";");
					_builder.newLineIfNotEmpty();
				}
			}
		}
		return _builder;
	}

	// ---- event queue

	/**
	 * The types of the queued events and of the queue.
	 */
	public CharSequence eventQueueTypes(ExecutionFlow flow) {
		List<Event> queued = _eventQueue.getQueuedEvents(flow);
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*! The events of the event queue. */");
		_builder.newLine();
		_builder.append("typedef enum");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		// The invalid name is 0, so a zeroed event names no event and the queued events number
		// from 1.
		_builder.append(_eventNaming.invalidEventEnumName(flow), "\t");
		_builder.append(" = 0");
		for (Event event : queued) {
			_builder.append(",");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(_eventNaming.eventEnumMemberName(event), "\t");
		}
		_builder.newLine();
		_builder.append("} ");
		_builder.append(_eventNaming.eventEnumName(flow));
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		List<Event> withValue = _eventQueue.withValue(queued);
		// The union, and the struct's value member below, exist only when some queued event has a
		// value; both tests must stay alike.
		if (!withValue.isEmpty()) {
			_builder.append("/*! The values of the events of the event queue. */");
			_builder.newLine();
			_builder.append("typedef union");
			_builder.newLine();
			_builder.append("{");
			_builder.newLine();
			for (Event event : withValue) {
				_builder.append("\t");
				_builder.append(valueType(event), "\t");
				_builder.append(" ");
				_builder.append(_eventNaming.eventValueMember(event), "\t");
				_builder.append(";");
				_builder.newLineIfNotEmpty();
			}
			_builder.append("} ");
			_builder.append(_eventNaming.eventValueUnionType(flow));
			_builder.append(";");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		_builder.append("/*! An event of the event queue. */");
		_builder.newLine();
		_builder.append("typedef struct");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		_builder.append(_eventNaming.eventEnumName(flow), "\t");
		_builder.append(" name;");
		_builder.newLineIfNotEmpty();
		if (!withValue.isEmpty()) {
			_builder.append("\t");
			_builder.append(_eventNaming.eventValueUnionType(flow), "\t");
			_builder.append(" value;");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("} ");
		_builder.append(_eventNaming.eventStructType(flow));
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		String bufferSize = bufferSize(flow);
		_builder.append("/*! The number of events that the event queue holds. */");
		_builder.newLine();
		_builder.append("#ifndef " + bufferSize);
		_builder.newLineIfNotEmpty();
		// The size is 20 unless the build defines the macro first.
		_builder.append("#define " + bufferSize + " 20");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/*! A queue of events, a ring buffer. */");
		_builder.newLine();
		_builder.append("typedef struct");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		_builder.append(_eventNaming.eventStructType(flow), "\t");
		_builder.append(" events[" + bufferSize + "];");
		_builder.newLineIfNotEmpty();
		// pop_index is the oldest event, push_index the next free slot; size tells a full queue
		// from an empty one, where the indices are equal either way.
		_builder.append("\tsc_integer pop_index;");
		_builder.newLine();
		_builder.append("\tsc_integer push_index;");
		_builder.newLine();
		_builder.append("\tsc_integer size;");
		_builder.newLine();
		_builder.append("} ");
		_builder.append(_eventNaming.eventQueueType(flow));
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	protected String bufferSize(ExecutionFlow flow) {
		return _naming.define(flow, "EVENTQUEUE_BUFFERSIZE");
	}

	/**
	 * The members of the state machine for its queues.
	 */
	public CharSequence eventQueueMembers(ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		// A queue member exists only when required; eventQueueInit and the dispatch function test
		// the same conditions.
		if (_eventQueue.requiresIncomingEventQueue(flow)) {
			_builder.append(_eventNaming.eventQueueType(flow) + " " + _eventNaming.inEventQueue() + ";");
			_builder.newLineIfNotEmpty();
		}
		if (_eventQueue.requiresInternalEventQueue(flow)) {
			_builder.append(_eventNaming.eventQueueType(flow) + " " + _eventNaming.internalEventQueue() + ";");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	public CharSequence eventQueueInit(ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		if (_eventQueue.requiresIncomingEventQueue(flow)) {
			_builder.append(_eventNaming.eventQueueInitFctID(flow) + "(&(" + _naming.scHandle() + "->" + _eventNaming.inEventQueue() + "));");
			_builder.newLineIfNotEmpty();
		}
		if (_eventQueue.requiresInternalEventQueue(flow)) {
			_builder.append(_eventNaming.eventQueueInitFctID(flow) + "(&(" + _naming.scHandle() + "->" + _eventNaming.internalEventQueue() + "));");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	/**
	 * The static functions of the queue: init, push, pop, adding an event (with its value), and
	 * taking the next event: its flag (and value) is set for the cycle to process.
	 */
	public CharSequence eventQueueFunctions(ExecutionFlow flow) {
		List<Event> queued = _eventQueue.getQueuedEvents(flow);
		String queueType = _eventNaming.eventQueueType(flow);
		String eventType = _eventNaming.eventStructType(flow);
		String size = bufferSize(flow);
		String handle = _naming.scHandle();
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("static void " + _eventNaming.eventQueueInitFctID(flow) + "(" + queueType + " * eq)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\teq->push_index = 0;");
		_builder.newLine();
		_builder.append("\teq->pop_index = 0;");
		_builder.newLine();
		_builder.append("\teq->size = 0;");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/* An event that does not fit in the queue is dropped. */");
		_builder.newLine();
		_builder.append("static void " + _eventNaming.eventQueuePushFctID(flow) + "(" + queueType + " * eq, " + eventType + " event)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		// When full the event is dropped, with no sign to the caller.
		_builder.append("\tif (eq->size < " + size + ")");
		_builder.newLineIfNotEmpty();
		_builder.append("\t{");
		_builder.newLine();
		_builder.append("\t\teq->events[eq->push_index] = event;");
		_builder.newLine();
		// Indices wrap: with a buffer of 20, 19 + 1 becomes 0.
		_builder.append("\t\teq->push_index = (eq->push_index + 1) % " + size + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("\t\teq->size++;");
		_builder.newLine();
		_builder.append("\t}");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		_builder.append("static sc_boolean " + _eventNaming.eventQueuePopFctID(flow) + "(" + queueType + " * eq, " + eventType + " * event)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		// An empty queue leaves *event as it was and returns false.
		_builder.append("\tif (eq->size == 0)");
		_builder.newLine();
		_builder.append("\t{");
		_builder.newLine();
		_builder.append("\t\treturn " + _cLiterals.FALSE_LITERAL() + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("\t}");
		_builder.newLine();
		_builder.append("\t*event = eq->events[eq->pop_index];");
		_builder.newLine();
		_builder.append("\teq->pop_index = (eq->pop_index + 1) % " + size + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("\teq->size--;");
		_builder.newLine();
		_builder.append("\treturn " + _cLiterals.TRUE_LITERAL() + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		List<Event> withValue = _eventQueue.withValue(queued);
		// Its first line carries its own tab because append indents only the lines after the
		// first. memset clears the union, so bytes a name does not set are zero.
		String newEvent = "\t" + eventType + " event;\nmemset(&event, 0, sizeof(event));\nevent.name = name;";
		// The add function without value exists only when some queued event lacks a value, the one
		// with value only when some has one, matching the choice in raiserBody.
		if (withValue.size() < queued.size()) {
			_builder.append("static void " + _eventNaming.addToQueueFctID(flow) + "(" + queueType + " * eq, " + _eventNaming.eventEnumName(flow) + " name)");
			_builder.newLineIfNotEmpty();
			_builder.append("{");
			_builder.newLine();
			_builder.append(newEvent, "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\t" + _eventNaming.eventQueuePushFctID(flow) + "(eq, event);");
			_builder.newLineIfNotEmpty();
			_builder.append("}");
			_builder.newLine();
			_builder.newLine();
		}
		if (!withValue.isEmpty()) {
			_builder.append("static void " + _eventNaming.addToQueueValueFctID(flow) + "(" + queueType + " * eq, " + _eventNaming.eventEnumName(flow) + " name, void * value)");
			_builder.newLineIfNotEmpty();
			_builder.append("{");
			_builder.newLine();
			_builder.append(newEvent, "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\tswitch (name)");
			_builder.newLine();
			_builder.append("\t{");
			_builder.newLine();
			for (Event event : withValue) {
				_builder.append("\t\tcase " + _eventNaming.eventEnumMemberName(event) + ":");
				_builder.newLineIfNotEmpty();
				_builder.append("\t\t\tevent.value." + _eventNaming.eventValueMember(event) + " = *((" + valueType(event) + "*) value);");
				_builder.newLineIfNotEmpty();
				_builder.append("\t\t\tbreak;");
				_builder.newLine();
			}
			// A name without value leaves the union zeroed.
			_builder.append("\t\tdefault:");
			_builder.newLine();
			_builder.append("\t\t\tbreak;");
			_builder.newLine();
			_builder.append("\t}");
			_builder.newLine();
			_builder.append("\t" + _eventNaming.eventQueuePushFctID(flow) + "(eq, event);");
			_builder.newLineIfNotEmpty();
			_builder.append("}");
			_builder.newLine();
			_builder.newLine();
		}
		_builder.append("static sc_boolean " + _eventNaming.dispatchNextEventFctID(flow) + "(" + _naming.scHandleDecl(flow) + ")");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t" + eventType + " event;");
		_builder.newLineIfNotEmpty();
		StringBuilder pops = new StringBuilder();
		// The internal queue is popped first and && pops the in queue only if it was empty, so
		// local events are taken before in events; the whole test is false as soon as a pop finds
		// an event.
		if (_eventQueue.requiresInternalEventQueue(flow)) {
			pops.append(_eventNaming.eventQueuePopFctID(flow) + "(&(" + handle + "->" + _eventNaming.internalEventQueue() + "), &event)");
		}
		if (_eventQueue.requiresIncomingEventQueue(flow)) {
			// Joins the two tests as pop internal == false && pop in == false, the second on its
			// own line.
			pops.append(pops.length() > 0 ? " == " + _cLiterals.FALSE_LITERAL() + "\n\t\t&& " : "");
			pops.append(_eventNaming.eventQueuePopFctID(flow) + "(&(" + handle + "->" + _eventNaming.inEventQueue() + "), &event)");
		}
		pops.append(" == " + _cLiterals.FALSE_LITERAL());
		_builder.append("\tif (" + pops + ")");
		_builder.newLineIfNotEmpty();
		_builder.append("\t{");
		_builder.newLine();
		_builder.append("\t\treturn " + _cLiterals.FALSE_LITERAL() + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("\t}");
		_builder.newLine();
		_builder.append("\tswitch (event.name)");
		_builder.newLine();
		_builder.append("\t{");
		_builder.newLine();
		// Each taken event sets its value, then its flag, as a direct raise does; one event per
		// call.
		for (Event event : queued) {
			_builder.append("\t\tcase " + _eventNaming.eventEnumMemberName(event) + ":");
			_builder.newLineIfNotEmpty();
			if (_sExecExtensions.hasValue(event)) {
				_builder.append("\t\t\t" + _naming.valueAccess(event) + " = event.value." + _eventNaming.eventValueMember(event) + ";");
				_builder.newLineIfNotEmpty();
			}
			_builder.append("\t\t\t" + _naming.access(event) + " = " + _cLiterals.TRUE_LITERAL() + ";");
			_builder.newLineIfNotEmpty();
			_builder.append("\t\t\tbreak;");
			_builder.newLine();
		}
		_builder.append("\t\tdefault:");
		_builder.newLine();
		_builder.append("\t\t\tbreak;");
		_builder.newLine();
		_builder.append("\t}");
		_builder.newLine();
		// True after exactly one event was taken; false means every queue was empty.
		_builder.append("\treturn " + _cLiterals.TRUE_LITERAL() + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}
}
