/*
 * Turns incoming YET messages into scheduled changes on the ExecutionContext it is given. accept
 * routes init messages and update messages separately, and keys that start with '@' are treated as
 * meta features rather than as model features. An "Enter" init message, or any update message,
 * starts execution once. After that, state entries and exits, time events, run-cycle boundaries,
 * variable values and raised events are each wrapped in a TimeTask and scheduled at the message's
 * timestamp. init must run before messages arrive, because every handler uses context and
 * scheduler. isRunning is shared with threads blocked in waitForStart.
 */
package com.syvilia.sct.simulation.yet.launch.simulation;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.syvilia.sct.simulation.yet.IYETMessageDispatcher;
import com.syvilia.sct.simulation.yet.YETMessage;

import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.StreamSupport;

import org.eclipse.xtext.naming.IQualifiedNameProvider;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.simulation.core.util.ExecutionContextExtensions;

public class YETInterpreter implements IYETMessageDispatcher {

	/**
	 * Set only by init and null before it; every handler that schedules or resolves a slot
	 * dereferences these.
	 */
	protected ExecutionContext context;
	protected ITimeTaskScheduler scheduler;
	@Inject
	@Named("LaunchInstance")
	protected String instanceName;
	@Inject
	protected Statechart statechart;
	@Inject
	protected IQualifiedNameProvider fqnProvider;
	@Inject
	protected NameResolver resolver;
	@Inject
	protected ExecutionContextExtensions contextExtensions;
	/**
	 * Serves both as the started flag and as the monitor that waitForStart waits on.
	 */
	protected final AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * True between a RunCycleStart and the next RunCycleEnd, so out events are cleared only once
	 * per cycle even if RunCycleStart repeats.
	 */
	protected boolean isRunCycleRunning = false;

	public void init(ExecutionContext context, ITimeTaskScheduler scheduler) {
		this.context = context;
		this.scheduler = scheduler;
	}

	@Override
	public void accept(YETMessage<?> message) {
		if (message instanceof YETMessage.YETInitMessage) {
			acceptInitMessage((YETMessage.YETInitMessage) message);
		}
		if (message instanceof YETMessage.YETUpdateMessage) {
			acceptUpdateMessage((YETMessage.YETUpdateMessage) message);
		}
	}

	@Override
	public void waitForStart() {
		synchronized (isRunning) {
			// The loop re-checks the flag after each wake-up; an interrupt is printed and the
			// thread keeps waiting.
			while (!isRunning.get()) {
				try {
					isRunning.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void acceptInitMessage(YETMessage.YETInitMessage message) {
		String key = message.getKey();
		String value = message.getValue();
		if (isMetaFeature(key)) {
			// Only "Enter" is handled here, so any other meta key in an init message is dropped.
			switch (getFeature(key)) {
			case "Enter":
				synchronized (isRunning) {
					if (!isRunning.get()) {
						isRunning.set(true);
						// notify wakes a single waiting thread; onExecutionStart runs while the
						// monitor is still held.
						isRunning.notify();
						onExecutionStart();
					}
				}
				break;
			}
		} else if (isRegularFeature(key)) {
			// Regular init keys are treated as variable values at timestamp 0, for example key "x"
			// with value "5".
			onValueChanged(0, key, value);
		}
	}

	public void acceptUpdateMessage(YETMessage.YETUpdateMessage message) {
		String key = message.getKey();
		// An empty value means the update carries no payload, such as a raised event with no
		// value.
		Optional<String> value = (Optional<String>) message.getValue();
		long timestamp = message.getTimestamp();

		// Starting on any update lets a session that never sent "Enter" still start the scheduler
		// before the first task is scheduled.
		synchronized (isRunning) {
			if (!isRunning.get()) {
				isRunning.set(true);
				isRunning.notify();
				onExecutionStart();
			}
		}

		if (isMetaFeature(key)) {
			// Only the part before the first dot selects the case: "@tev.2.Expire" gives "tev",
			// and "@StateEntered" has no dot and stays whole.
			switch (getFeature(key).split("\\.")[0]) {
			case "StateEntered":
				if (value.isPresent()) {
					onStateEntered(timestamp, value.get());
				}
				break;
			case "StateExited":
				if (value.isPresent()) {
					onStateExited(timestamp, value.get());
				}
				break;
			case "tev":
				handleTimeEvent(timestamp, key);
				if (value.isPresent()) {
					onStateEntered(timestamp, value.get());
				}
				break;
			case "RunCycleStart":
				onRunCycleStarted(timestamp);
				// onRunCycleStarted is called on every RunCycleStart, but out events are cleared
				// only on the first one until RunCycleEnd resets the flag.
				if (!isRunCycleRunning) {
					onClearOutEvents(timestamp);
					isRunCycleRunning = true;
				}
				break;
			case "RunCycleEnd":
				// In and local events are cleared before the onRunCycleEnded hook runs.
				onClearInEvents(timestamp);
				onRunCycleEnded(timestamp);
				isRunCycleRunning = false;
				break;
			}
		} else if (isRegularFeature(key)) {
			// Find matching feature in context and create an event or a
			// value change
			ExecutionSlot eventOrVariable = resolver.findEventOrVariable(getFeature(key), context);
			// A variable update without a value is ignored; a slot that resolves to neither a
			// variable nor an event is also ignored.
			if (eventOrVariable instanceof ExecutionVariable && value.isPresent()) {
				onValueChanged(timestamp, getFeature(key), value.get());
			} else if (eventOrVariable instanceof ExecutionEvent) {
				onEvent(timestamp, key, value);
			}
		}
	}

	protected boolean equalsStatechartName(String name) {
		return getStatechartName().equals(name);
	}

	protected boolean equalsStatechartName(Optional<String> name) {
		// An empty Optional counts as no match.
		if (name.isPresent() && equalsStatechartName(name.get())) {
			return true;
		}
		return false;
	}

	public String getStatechartName() {
		return instanceName;
	}

	/**
	 * Called on the Enter init message or the first update message
	 */
	public void onExecutionStart() {
		scheduler.start();
		isRunning.set(true);
	}

	public boolean isRunning() {
		return isRunning.get();
	}

	/**
	 * Empty hook with no caller in this class, for subclasses to override.
	 */
	public void onExecutionEnd(long timestamp) {
	}

	/**
	 * The value is parsed against the type of the event's current value, and the event is only
	 * raised when the scheduler runs the task.
	 */
	public void onEvent(long timestamp, String name, Optional<String> value) {
		ExecutionSlot slot = resolver.findEventOrVariable(name, context);
		if (slot instanceof ExecutionEvent) {
			ExecutionEvent event = (ExecutionEvent) slot;
			Optional<Object> parsed = parseString(value, event.getValue());
			schedule(timestamp, name, () -> internalOnEvent(event, parsed));
		}
	}

	protected void internalOnEvent(ExecutionEvent event, Optional<Object> value) {
		event.setRaised(true);
		if (value.isPresent()) {
			event.setValue(value.get());
		}
	}

	/**
	 * Names that match no vertex are dropped without scheduling anything.
	 */
	public void onStateEntered(long timestamp, String name) {
		Optional<Vertex> vertex = findState(name);
		if (vertex.isPresent()) {
			Vertex state = vertex.get();
			schedule(timestamp, name, () -> internalOnStateEntered(state));
		}
	}

	protected void internalOnStateEntered(Vertex state) {
		context.getActiveStates().add(state);
	}

	public void onStateExited(long timestamp, String name) {
		Optional<Vertex> vertex = findState(name);
		if (vertex.isPresent()) {
			Vertex state = vertex.get();
			schedule(timestamp, name, () -> internalOnStateExited(state));
		}
	}

	protected void internalOnStateExited(Vertex state) {
		context.getActiveStates().remove(state);
	}

	public void onRunCycleStarted(long timestamp) {
	}

	public void onRunCycleEnded(long timestamp) {
	}

	public void onValueChanged(long timestamp, String name, String newValue) {
		ExecutionSlot slot = resolver.findEventOrVariable(name, context);
		if (slot instanceof ExecutionVariable) {
			ExecutionVariable var = (ExecutionVariable) slot;
			Object value = parseString(newValue, var.getValue());
			schedule(timestamp, name, () -> internalOnValueChanged(var, value));
		}
	}

	protected void internalOnValueChanged(ExecutionVariable var, Object value) {
		var.setValue(value);
	}

	/**
	 * Scans all contents of the statechart in order on each call and returns the first vertex
	 * whose qualified name, minus its first segment, equals name. For example, "Sc.main.A" is
	 * compared as "main.A". Elements without a qualified name are skipped.
	 */
	public Optional<Vertex> findState(String name) {
		return StreamSupport
				.stream(Spliterators.spliteratorUnknownSize(statechart.eAllContents(), Spliterator.ORDERED), false)
				.filter(Vertex.class::isInstance)
				.map(Vertex.class::cast)
				.filter(v -> fqnProvider.getFullyQualifiedName(v) != null)
				.filter(v -> fqnProvider.getFullyQualifiedName(v).skipFirst(1).toString().equals(name))
				.findFirst();
	}

	protected void handleTimeEvent(long timestamp, String key) {
		String feature = getFeature(key);
		String[] parts = feature.split("\\.");
		int eventId = Integer.valueOf(parts[1]);
		switch (parts[2]) {
		case "Set":
			onSetTimeEvent(timestamp, eventId);
			break;
		case "Unset":
			onUnsetTimeEvent(timestamp, eventId);
			break;
		case "Expire":
			onTimeEvent(timestamp, eventId);
			break;
		}
	}

	/**
	 * The runtime class of targetType picks the conversion. Current value 0L and "42" give 42L. A
	 * Boolean is true only for exactly "t". A Character takes the first char. Unknown or null
	 * targets return the string unchanged, and malformed numbers throw NumberFormatException.
	 */
	public Object parseString(String value, Object targetType) {
		if (targetType instanceof String) {
			return value;
		} else if (targetType instanceof Long) {
			return Long.valueOf(value);
		} else if (targetType instanceof Integer) {
			return Integer.valueOf(value);
		} else if (targetType instanceof Boolean) {
			return value.equals("t");
		} else if (targetType instanceof Float) {
			return Float.valueOf(value);
		} else if (targetType instanceof Double) {
			return Double.valueOf(value);
		} else if (targetType instanceof Character) {
			return value.charAt(0);
		} else {
			return value;
		}
	}

	/**
	 * An empty value stays empty, so the caller can tell "no value" from an empty string.
	 */
	public Optional<Object> parseString(Optional<String> value, Object targetType) {
		if (value.isPresent()) {
			return Optional.of(parseString(value.get(), targetType));
		} else {
			return Optional.empty();
		}
	}

	public void onClearInEvents(long timestamp) {
		// Clearing is scheduled at the message timestamp like the other changes, not applied
		// immediately.
		schedule(timestamp, "ClearInEvents", () -> internalOnClearInEvents());
	}

	protected void internalOnClearInEvents() {
		contextExtensions.clearLocalAndInEvents(context);
	}

	public void onClearOutEvents(long timestamp) {
		schedule(timestamp, "ClearOutEvents", () -> internalOnClearOutEvents());
	}

	protected void internalOnClearOutEvents() {
		contextExtensions.clearOutEvents(context);
	}

	public void onSetTimeEvent(long timestamp, int id) {
	}

	public void onUnsetTimeEvent(long timestamp, int id) {
	}

	/**
	 * The time event is resolved by id now, but it is only raised when the task runs.
	 */
	public void onTimeEvent(long timestamp, int id) {
		ExecutionEvent findTimeEvent = resolver.findTimeEvent(id, context);
		schedule(timestamp, "onTimeEvent " + id, () -> internalOnTimeEvent(findTimeEvent));
	}

	protected void internalOnTimeEvent(ExecutionEvent findTimeEvent) {
		findTimeEvent.setRaised(true);
	}

	/**
	 * The delay is relative to the scheduler clock: timestamp 1500 with current time 1200
	 * schedules 300 ahead. Init values at timestamp 0 give a delay of minus the current time.
	 */
	protected void schedule(long timestamp, String name, Runnable runnable) {
		scheduler.scheduleTimeTask(new ITimeTaskScheduler.TimeTask(name, runnable), false,
				timestamp - scheduler.getCurrentTime());
	}

	protected boolean isMetaFeature(String key) {
		// The key must be non-empty, because charAt(0) throws on an empty string.
		if (key.charAt(0) == '@') {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isRegularFeature(String key) {
		return !isMetaFeature(key);
	}

	protected String getFeature(String s) {
		if (isMetaFeature(s)) {
			return s.substring(1);
		} else {
			return s;
		}
	}
}
