package com.syvilia.sct.model.sexec.extensions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

/**
 * Shadow events are a flow's local copies of the out events of the state machines its variables
 * hold: each is traced to the variable and to the out event. A local out event is a local event
 * of the flow traced to an out event (e.g. of a submachine) that it relays.
 */
@Singleton
public class ShadowEventExtensions {

	@Inject
	protected OriginTracing originTracing;

	@Inject
	protected SExecExtensions sExecExtensions;

	public boolean isShadowEvent(EObject it) {
		// Both traces are required. An event traced only to an out event, with no variable, is a
		// local out event instead.
		return it instanceof Event && tracedVariable((Event) it) != null && getOutEvent((Event) it) != null;
	}

	/**
	 * The shadow events of the flow (in its internal scopes).
	 */
	public Iterable<Event> getShadowEvents(ExecutionFlow flow) {
		List<Event> events = new ArrayList<>();
		// Only internal scopes are searched, so shadow events declared in any other scope are not
		// returned.
		for (InternalScope scope : Iterables.filter(flow.getScopes(), InternalScope.class)) {
			for (Declaration declaration : scope.getDeclarations()) {
				if (isShadowEvent(declaration)) {
					events.add((Event) declaration);
				}
			}
		}
		return events;
	}

	/**
	 * The shadow events that stand for the out events of the variable's state machine.
	 */
	public Iterable<Event> getShadowEvents(Property variable) {
		List<Event> events = new ArrayList<>();
		ExecutionFlow flow = sExecExtensions.flow(variable);
		// A variable that lies in no flow has no shadow events, so the list is empty.
		if (flow == null) {
			return events;
		}
		for (Event event : getShadowEvents(flow)) {
			// Variables are compared by identity, not by name.
			if (tracedVariable(event) == variable) {
				events.add(event);
			}
		}
		return events;
	}

	public boolean needsShadowEventMapping(Property variable) {
		return !Iterables.isEmpty(getShadowEvents(variable));
	}

	/**
	 * The shadow event of the variable for the out event, or null.
	 */
	public Event getShadowEvent(Property variable, Event outEvent) {
		for (Event event : getShadowEvents(variable)) {
			if (getOutEvent(event) == outEvent) {
				return event;
			}
		}
		return null;
	}

	/**
	 * The variable's shadow events grouped by the interface that declares their out events.
	 */
	public Map<InterfaceScope, List<Event>> getShadowEventsByScope(Property variable) {
		// The LinkedHashMap keeps interfaces in the order their first shadow event is found.
		// Events whose out event lies in no interface scope are left out.
		Map<InterfaceScope, List<Event>> byScope = new LinkedHashMap<>();
		for (Event event : getShadowEvents(variable)) {
			InterfaceScope scope = EcoreUtil2.getContainerOfType(getOutEvent(event), InterfaceScope.class);
			if (scope != null) {
				byScope.computeIfAbsent(scope, s -> new ArrayList<>()).add(event);
			}
		}
		return byScope;
	}

	/**
	 * The out event that a shadow event (or local out event) stands for, or null.
	 */
	public Event getOutEvent(Event it) {
		// The first origin trace that is an OUT event wins; traces to local or in events are
		// ignored.
		for (Object origin : originTracing.getOriginTraces(it)) {
			if (origin instanceof Event && ((Event) origin).getDirection() == Direction.OUT) {
				return (Event) origin;
			}
		}
		return null;
	}

	/**
	 * The local event of the event's flow that relays the out event, or null.
	 */
	public EventDefinition getLocalOutEvent(Event outEvent) {
		ExecutionFlow flow = sExecExtensions.flow(outEvent);
		if (flow == null) {
			return null;
		}
		for (Scope scope : flow.getScopes()) {
			for (EventDefinition event : sExecExtensions.getEventDefinitions(scope)) {
				// The out event itself is skipped, so only another event that relays it can match.
				if (event != outEvent && isLocalOutEvent(event) && getOutEvent(event) == outEvent) {
					return event;
				}
			}
		}
		return null;
	}

	public boolean isLocalOutEvent(Event it) {
		// The missing variable trace is what tells a local out event apart from a shadow event,
		// which has the same out event trace.
		return it != null && it.getDirection() == Direction.LOCAL && tracedVariable(it) == null && getOutEvent(it) != null;
	}

	/**
	 * The first Property among the origin traces wins.
	 */
	protected Property tracedVariable(Event event) {
		for (Object origin : originTracing.getOriginTraces(event)) {
			if (origin instanceof Property) {
				return (Property) origin;
			}
		}
		return null;
	}
}
