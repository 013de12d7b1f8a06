package com.syvilia.sct.generator.c;

import com.google.inject.Inject;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

/**
 * The choices of the generator entry and its statechart that decide the form of generated code.
 */
public class GeneratorPredicate {

	@Inject
	protected GeneratorEntry entry;

	@Inject
	protected ICoreLibraryHelper coreLibraryHelper;

	@Inject
	protected StatechartAnnotations statechartAnnotations;

	@Inject
	protected EventQueue eventQueue;

	/**
	 * Each raised event runs the state machine, rather than the user's calls of its run cycle.
	 */
	public boolean isEventDriven() {
		// Only a statechart entry can be event-driven; any other element reference gives false,
		// and the instanceof test guards the cast.
		return entry.getElementRef() instanceof Statechart && statechartAnnotations.isEventDriven((Statechart) entry.getElementRef());
	}

	/**
	 * A raised out event sets a flag that its <code>is_raised</code> getter returns.
	 */
	public boolean useOutEventGetters() {
		return coreLibraryHelper.getOutEventGettersUsed(entry);
	}

	/**
	 * A raised out event is passed to the observers of its observable.
	 */
	public boolean useOutEventObservables() {
		return coreLibraryHelper.getOutEventObservablesUsed(entry);
	}

	/**
	 * True only for out events, and only while observables are used; the init function then sets
	 * up an observable for the event.
	 */
	public boolean needsObservable(Event it) {
		return useOutEventObservables() && it.getDirection() == Direction.OUT;
	}

	/**
	 * Queued events are held as instances of an event type.
	 */
	public boolean needsEventClasses(ExecutionFlow it) {
		return eventQueue.requiresEventQueue(it);
	}

	/**
	 * Always the same answer as needsEventClasses: event types get a namespace exactly when queued
	 * events are held as instances.
	 */
	public boolean needsEventNamespace(ExecutionFlow it) {
		return needsEventClasses(it);
	}
}
