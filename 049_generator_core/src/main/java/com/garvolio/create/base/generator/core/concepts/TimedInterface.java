package com.garvolio.create.base.generator.core.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;

/**
 * The interface of a state machine with time events, through which a timer service raises them: the
 * abstract type {@value #TIMED_INTERFACE} with the operation {@value #RAISE_TIME_EVENT}(eventID : integer).
 * As a singleton, the type is created once per injector.
 */
@Singleton
public class TimedInterface {

	public static final String TIMED_INTERFACE = "TimedInterface";
	public static final String RAISE_TIME_EVENT = "raiseTimeEvent";
	public static final String EVENT_ID = "eventID";

	@Inject
	protected TypeBuilder typeBuilder;

	private ComplexType timedInterface;

	/**
	 * The name of the operation that raises a time event.
	 */
	public String raiseTimeEvent() {
		// This is the same constant as the operation's name in the type, so callers match it by
		// this name.
		return RAISE_TIME_EVENT;
	}

	/**
	 * The interface type, created on first request.
	 */
	public synchronized ComplexType timedInterface() {
		// This is synchronized, so concurrent callers share one type per injector rather than
		// getting two different ones.
		if (timedInterface == null) {
			ComplexType type = typeBuilder._complexType(TIMED_INTERFACE);
			// The type is abstract because the statechart class implements it.
			type.setAbstract(true);
			Operation raise = typeBuilder._op(RAISE_TIME_EVENT, typeBuilder._void());
			typeBuilder._param(raise, EVENT_ID, typeBuilder._integer());
			typeBuilder._public(raise);
			type.getFeatures().add(raise);
			// The field is assigned only once the type is complete.
			timedInterface = type;
		}
		return timedInterface;
	}
}
