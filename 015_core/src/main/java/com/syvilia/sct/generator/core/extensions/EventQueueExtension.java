package com.syvilia.sct.generator.core.extensions;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The event queue members of the state machine class of an event-driven flow, which the generator
 * defines there: the queues of in events and of local events, and the operations that take the next
 * event off the queues and dispatch it. Each lookup is by name and gives null if the class has no such
 * member.
 */
@Singleton
public class EventQueueExtension {

	/**
	 * The lookups match these names against the class's features. They must equal the names the
	 * generator gives those members, or every lookup gives null.
	 */
	public static final String INCOMING_EVENT_QUEUE = "incomingEventQueue";
	public static final String INTERNAL_EVENT_QUEUE = "internalEventQueue";
	public static final String NEXT_EVENT = "getNextEvent";
	public static final String DISPATCH_EVENT = "dispatchEvent";

	@Inject
	protected StatemachineClass statemachineClass;

	@Inject
	protected SExecExtensions sExecExtensions;

	@Inject
	protected EventQueue eventQueue;

	public Property incomingEventQueue(ExecutionFlow flow) {
		return member(flow, INCOMING_EVENT_QUEUE, Property.class);
	}

	public Property internalEventQueue(ExecutionFlow flow) {
		return member(flow, INTERNAL_EVENT_QUEUE, Property.class);
	}

	public Operation nextEventMethod(ExecutionFlow flow) {
		return member(flow, NEXT_EVENT, Operation.class);
	}

	public Operation dispatchEventMethod(ExecutionFlow flow) {
		return member(flow, DISPATCH_EVENT, Operation.class);
	}

	/**
	 * The queued events that the state machine class itself handles: those of its unnamed interface and
	 * internal scopes, in the order of the scopes; the events of named interfaces are handled by their
	 * interface classes.
	 */
	public List<EventDefinition> eventsHandledByStatemachineClass(ExecutionFlow flow) {
		// A new list on each call. It is empty if the flow has no unnamed scopes or they declare
		// no queued events.
		List<EventDefinition> result = new ArrayList<>();
		for (Scope scope : flow.getScopes()) {
			if (sExecExtensions.isNamedScope(scope)) {
				continue;
			}
			for (Declaration declaration : scope.getDeclarations()) {
				// Only queued events count. Unqueued events of the same scopes are left out.
				if (declaration instanceof EventDefinition && eventQueue.isQueued((EventDefinition) declaration)) {
					result.add((EventDefinition) declaration);
				}
			}
		}
		return result;
	}

	/**
	 * The first feature with both the name and the type wins. A feature with the name but another
	 * type is skipped, so a property named getNextEvent is not returned by nextEventMethod. Gives
	 * null if there is no match.
	 */
	protected <T extends Declaration> T member(ExecutionFlow flow, String name, Class<T> type) {
		ComplexType clazz = statemachineClass.stateMachineClass(flow);
		for (Declaration feature : clazz.getFeatures()) {
			if (type.isInstance(feature) && name.equals(feature.getName())) {
				return type.cast(feature);
			}
		}
		return null;
	}
}
