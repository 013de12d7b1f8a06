package com.syvilia.sct.generator.c.extensions;

import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The names of the event queue of an event-driven state machine <code>Light</code>: its events
 * <code>LightEvent</code> named by <code>LightEventID</code> (<code>Light_iface_on</code>,
 * <code>Light_invalid_event</code> for none), their values <code>LightEventValue</code>, the queue
 * <code>LightEventQueue</code> and its functions.
 */
public class EventNaming {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected INamingService _iNamingService;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	public CharSequence eventEnumName(ExecutionFlow it) {
		return _naming.type(it) + "EventID";
	}

	public String eventEnumMemberName(Event it) {
		// For an event on in the unnamed interface of Light, this gives Light_iface_on. In an
		// interface user it gives Light_ifaceUser_on.
		return _naming.getContainerType(it) + _naming.separator() + _naming.instance(_sExecExtensions.scope(it))
				+ _naming.separator() + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public String invalidEvent() {
		return "invalid_event";
	}

	public String invalidEventEnumName(ExecutionFlow it) {
		// For Light, this gives Light_invalid_event, the ID that stands for no event.
		return _naming.type(it) + _naming.separator() + invalidEvent();
	}

	/**
	 * The suffix of the types of the event's observable and observer: none for an event without
	 * value, else the value's type, e.g. <code>_sc_integer</code>.
	 */
	public String eventType(Event it) {
		// No value means no suffix, so the observable type is plain sc_observable.
		if (!_sExecExtensions.hasValue(it)) {
			return "";
		}
		// For an integer value, this is "_" + "sc_integer" = "_sc_integer".
		return _naming.separator() + _iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
	}

	public String eventStructType(ExecutionFlow it) {
		return _naming.type(it) + "Event";
	}

	public String eventValueUnionType(ExecutionFlow it) {
		return _naming.type(it) + "EventValue";
	}

	/**
	 * The member of the value union that holds the event's value.
	 */
	public String eventValueMember(Event it) {
		// For on in the unnamed interface, this gives iface_on_value. The scope's instance prefix
		// keeps same-named events of different scopes apart in the one union.
		return _naming.instance(_sExecExtensions.scope(it)) + _naming.separator() + _naming.eventValueVariable(it);
	}

	public String eventQueueType(ExecutionFlow it) {
		return _naming.type(it) + "EventQueue";
	}

	public String inEventQueue() {
		return "in_event_queue";
	}

	public String internalEventQueue() {
		return "internal_event_queue";
	}

	public CharSequence eventQueueInitFctID(ExecutionFlow it) {
		// For Light, this gives light_eventqueue_init. All queue functions share the state
		// machine's function prefix.
		return _naming.functionPrefix(it) + "eventqueue_init";
	}

	public CharSequence eventQueuePushFctID(ExecutionFlow it) {
		return _naming.functionPrefix(it) + "eventqueue_push";
	}

	public CharSequence eventQueuePopFctID(ExecutionFlow it) {
		return _naming.functionPrefix(it) + "eventqueue_pop";
	}

	public CharSequence addToQueueFctID(ExecutionFlow it) {
		return _naming.functionPrefix(it) + "add_event_to_queue";
	}

	public CharSequence addToQueueValueFctID(ExecutionFlow it) {
		return _naming.functionPrefix(it) + "add_value_event_to_queue";
	}

	public CharSequence dispatchNextEventFctID(ExecutionFlow it) {
		return _naming.functionPrefix(it) + "dispatch_next_event";
	}
}
