package com.syvilia.sct.model.sexec.concepts;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * Event queues: an event-driven state machine queues its in events (incoming queue) and its local
 * events (internal queue), and processes each queued event in a cycle of its own.
 */
@Singleton
public class EventQueue {

	@Inject
	protected SExecExtensions sExecExtensions;

	@Inject
	protected IFlowConfiguration configuration;

	public boolean isEventDriven(ExecutionFlow flow) {
		Statechart statechart = sExecExtensions.statechart(flow);
		// A flow without a statechart counts as cycle-based.
		return statechart != null && configuration.isEventDriven(statechart);
	}

	public boolean requiresIncomingEventQueue(ExecutionFlow flow) {
		Statechart statechart = sExecExtensions.statechart(flow);
		// The configuration flag alone is not enough; the queue is required only if there is an in
		// event to put in it. Time events do not count, see hasEvents.
		return statechart != null && configuration.isApplyIncomingEventQueue(statechart) && hasEvents(flow, Direction.IN);
	}

	public boolean requiresInternalEventQueue(ExecutionFlow flow) {
		Statechart statechart = sExecExtensions.statechart(flow);
		return statechart != null && configuration.isApplyInternalEventQueue(statechart) && hasEvents(flow, Direction.LOCAL);
	}

	public boolean requiresEventQueue(ExecutionFlow flow) {
		return requiresIncomingEventQueue(flow) || requiresInternalEventQueue(flow);
	}

	/**
	 * An in event waits in the incoming queue, a local event in the internal queue, if the flow has
	 * that queue; time events and out events are never queued.
	 */
	public boolean isQueued(Event event) {
		// Time events are excluded first, whatever their direction.
		if (event == null || event instanceof TimeEvent) {
			return false;
		}
		ExecutionFlow flow = sExecExtensions.flow(event);
		if (flow == null) {
			return false;
		}
		if (event.getDirection() == Direction.IN) {
			return requiresIncomingEventQueue(flow);
		}
		if (event.getDirection() == Direction.LOCAL) {
			return requiresInternalEventQueue(flow);
		}
		// Out events, and any other direction, are never queued.
		return false;
	}

	public List<Event> getQueuedEvents(ExecutionFlow flow) {
		List<Event> events = new ArrayList<>();
		// A fresh list, so callers may change it without touching the flow.
		Iterables.addAll(events, Iterables.filter(sExecExtensions.getAllEvents(flow), e -> isQueued(e)));
		return events;
	}

	public List<Event> getQueuedEvents(Scope scope) {
		List<Event> events = new ArrayList<>();
		Iterables.addAll(events, Iterables.filter(Iterables.filter(scope.getDeclarations(), Event.class), e -> isQueued(e)));
		return events;
	}

	/**
	 * The events that carry a value.
	 */
	public List<Event> withValue(Iterable<? extends Event> events) {
		List<Event> result = new ArrayList<>();
		for (Event event : events) {
			if (sExecExtensions.hasValue(event)) {
				result.add(event);
			}
		}
		return result;
	}

	public boolean exist(Iterable<?> elements) {
		// Null counts as empty.
		return elements != null && !Iterables.isEmpty(elements);
	}

	protected boolean hasEvents(ExecutionFlow flow, Direction direction) {
		for (Event event : sExecExtensions.getAllEvents(flow)) {
			if (!(event instanceof TimeEvent) && event.getDirection() == direction) {
				return true;
			}
		}
		return false;
	}
}
