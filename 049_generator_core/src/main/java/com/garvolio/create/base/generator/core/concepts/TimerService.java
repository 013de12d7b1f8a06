package com.garvolio.create.base.generator.core.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The timer service of a state machine with time events, in the code model: the abstract type
 * {@value #TIMER_SERVICE} that a host implements to start and stop timers, the variable that holds the
 * service, its setter and the flags of the time events. As a singleton, each element is created once
 * per injector; the members are returned uncontained the first time, so a class that finds them already
 * contained elsewhere adds a copy.
 */
@Singleton
public class TimerService {

	public static final String TIMER_SERVICE = "TimerService";
	public static final String SET_TIMER = "setTimer";
	public static final String UNSET_TIMER = "unsetTimer";
	public static final String TIMER_SERVICE_VARIABLE = "timerService";
	public static final String TIMER_SERVICE_SETTER = "setTimerService";
	public static final String TIME_EVENTS_VARIABLE = "timeEvents";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder expressionBuilder;

	@Inject
	protected TimedInterface timedInterface;

	private ComplexType timerServiceInterface;

	private Property timerServiceVariable;

	private final Map<List<Object>, Property> timeEventsVariables = new HashMap<>();

	/**
	 * The timer service type, created on first request: setTimer(statemachine, eventID, time,
	 * isPeriodic) starts the timer of a time event, unsetTimer(statemachine, eventID) stops it; the
	 * statechart is the {@link TimedInterface} the service raises the event on.
	 */
	public synchronized ComplexType createVirtualTimerInterface() {
		// This is created once, so that setTimer, unsetTimer, the variable and the setter all
		// refer to the same type.
		if (timerServiceInterface == null) {
			ComplexType type = typeBuilder._complexType(TIMER_SERVICE);
			type.setAbstract(true);
			Operation setTimer = typeBuilder._public(typeBuilder._op(SET_TIMER, typeBuilder._void()));
			// Both operations take the one TimedInterface type, so the service raises events
			// through raiseTimeEvent.
			typeBuilder._param(setTimer, "statemachine", timedInterface.timedInterface());
			typeBuilder._param(setTimer, TimedInterface.EVENT_ID, typeBuilder._integer());
			typeBuilder._param(setTimer, "time", typeBuilder._integer());
			typeBuilder._param(setTimer, "isPeriodic", typeBuilder._boolean());
			type.getFeatures().add(setTimer);
			Operation unsetTimer = typeBuilder._public(typeBuilder._op(UNSET_TIMER, typeBuilder._void()));
			typeBuilder._param(unsetTimer, "statemachine", timedInterface.timedInterface());
			typeBuilder._param(unsetTimer, TimedInterface.EVENT_ID, typeBuilder._integer());
			type.getFeatures().add(unsetTimer);
			timerServiceInterface = type;
		}
		return timerServiceInterface;
	}

	/**
	 * The private variable {@value #TIMER_SERVICE_VARIABLE} of the timer service type.
	 */
	public synchronized Property timerServiceVariable() {
		if (timerServiceVariable == null) {
			// The variable's type is the shared timer service type; the variable itself is created
			// only once.
			timerServiceVariable = typeBuilder._private(typeBuilder._variable(TIMER_SERVICE_VARIABLE, createVirtualTimerInterface()));
		}
		return timerServiceVariable;
	}

	/**
	 * The private boolean array {@value #TIME_EVENTS_VARIABLE} with one raised flag per time event of the
	 * class, e.g. three time events give an array of size 3.
	 */
	public synchronized Property timeEventsVariable(ComplexType owner, int size) {
		// Arrays.asList compares by its elements, so the same owner and size give the same
		// Property. For example, (A, 3) twice gives one variable, while (A, 4) gives another.
		List<Object> key = Arrays.asList(owner, size);
		Property result = timeEventsVariables.get(key);
		if (result == null) {
			ArrayTypeSpecifier specifier = TypesFactory.eINSTANCE.createArrayTypeSpecifier();
			specifier.setType(typeBuilder._array());
			specifier.getTypeArguments().add(typeBuilder._typeSpecifier(typeBuilder._boolean()));
			// The array size is the number of time events, one flag per event.
			specifier.setSize(size);
			result = typeBuilder._private(typeBuilder._variable(TIME_EVENTS_VARIABLE, specifier));
			timeEventsVariables.put(key, result);
		}
		return result;
	}

	/**
	 * A new public operation {@value #TIMER_SERVICE_SETTER}(timerService) that sets the variable of
	 * {@link #timerServiceVariable()}.
	 */
	public Operation defineTimerServiceSetter() {
		// This is not cached: each call returns a new operation.
		Operation setter = typeBuilder._public(typeBuilder._op(TIMER_SERVICE_SETTER, typeBuilder._void()));
		typeBuilder._param(setter, TIMER_SERVICE_VARIABLE, createVirtualTimerInterface());
		// The operation is new, so the parameter just added is at index 0.
		Parameter parameter = setter.getParameters().get(0);
		// The body assigns the parameter to the shared variable of timerServiceVariable(), so the
		// setter writes the field the class declares.
		typeBuilder._body(setter, expressionBuilder._block(expressionBuilder._assign(expressionBuilder._ref(timerServiceVariable()),
				expressionBuilder._ref(parameter))));
		return setter;
	}
}
