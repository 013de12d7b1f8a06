package com.syvilia.sct.simulation.core.sexec.interpreter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.interpreter.IOperationExecutor;
import com.syvilia.base.expressions.interpreter.SRuntimeFunction;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.InstanceSemantics;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.expressions.interpreter.base.ValueSemantics;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.SexecFactory;
import com.syvilia.sct.model.sexec.StateCase;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionArgument;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;

/**
 * Runs a statechart: the steps of its execution flow over an execution context. The context holds
 * the slots that {@code IExecutionContextInitializer} made for the flow (a composite slot per scope:
 * "default" for the unnamed interface, a named interface by its name, "internal", "time events",
 * "imports") and the active leaf states; the interpreter keeps the state vector and the history
 * vector of the flow.
 * <p>
 * Its life: {@link #initialize} binds flow, context and scheduler, {@link #init()} assigns the
 * variables their initial values, {@link #enter()} enters the statechart, each {@link #runCycle()}
 * lets the active states react to the raised events (repeated as long as the state changes when
 * the statechart takes super steps), {@link #exit()} leaves it. A cycle clears the out events raised
 * by the cycle before at its start and the in, local and time events at its end. Time events are
 * scheduled as tasks of the {@link ITimeTaskScheduler}; when one falls due it is raised, and an
 * event-driven statechart runs a cycle at once.
 * <p>
 * Programs (steps and expressions) are broken into instructions by the {@link SexecExecution}; the
 * interpreter is the context that runs them ({@link IInterpreter.Context}): a value stack and the
 * instructions still to run, in a frame of their own for each {@link #evaluate(Object, Instance)}.
 * Symbols are resolved in the slots of the context ({@link #resolveSlot(Object, Object)}); values
 * are read and written as the {@link ValueSemantics} say. Domains override the resolution and the
 * assignment.
 */
public class SexecInterpreter implements IInterpreter, IInterpreter.Context {

	/**
	 * The most micro steps of a super step; more are taken for an endless loop.
	 */
	public static final int MAX_SUPER_STEPS = 1000;

	/**
	 * These are the names of the scope slots that scopedSlot searches, in this order. They must
	 * equal the names of the context's slots.
	 */
	public static final String DEFAULT_SCOPE = "default";
	public static final String INTERNAL_SCOPE = "internal";
	public static final String TIME_EVENT_SCOPE = "time events";
	public static final String IMPORT_SCOPE = "imports";

	protected final SexecExecution execution;

	@Inject
	protected ValueSemantics valueSemantics;

	@Inject
	protected InstanceSemantics instanceSemantics;

	@Inject
	protected SRuntimeFunction sRuntimeFunction;

	@Inject
	protected ITraceStepInterpreter traceStepInterpreter;

	@Inject
	protected IFlowConfiguration flowConfiguration;

	@Inject
	protected OriginTracing originTracing;

	/**
	 * This stays empty unless the injector binds a set. Calls are offered to these executors after
	 * flow methods.
	 */
	@Inject(optional = true)
	protected Set<IOperationExecutor> operationExecutors = Collections.emptySet();

	protected SRuntimeFactory runtimeFactory = SRuntimeFactory.eINSTANCE;

	protected ExecutionFlow flow;

	protected ExecutionContext executionContext;

	protected ITimeTaskScheduler timeTaskScheduler;

	/**
	 * The active leaf state at each position of the state vector.
	 */
	protected ExecutionState[] stateVector = new ExecutionState[0];

	/**
	 * The state each region with history was left in, at the region's position of the history vector.
	 */
	protected ExecutionState[] historyVector = new ExecutionState[0];

	/**
	 * Set from the flow configuration in initialize. With super steps, a cycle repeats the react
	 * sequence while the state changes.
	 */
	protected boolean superSteps;

	protected boolean eventDriven;

	/**
	 * A state was entered or exited since the micro step began.
	 */
	protected boolean stateChanged;

	/**
	 * Set while runCycle runs. raise() reads it so that an event raised into a cycling instance
	 * does not start a nested cycle.
	 */
	protected boolean cycleRunning;

	/**
	 * The interpreter as the instance of its context, found by {@link InstanceSemantics}.
	 */
	protected final InstanceAdapter instance = new InstanceAdapter();

	// the frame of the program under way
	protected Deque<Object> valueStack = new ArrayDeque<>();
	/**
	 * Instructions run from the front. issued collects what the running instruction issues until
	 * flushIssued moves it ahead of the rest.
	 */
	protected Deque<Runnable> instructions = new ArrayDeque<>();
	protected List<Runnable> issued = new ArrayList<>();
	protected IInterpreter.Instance currentInstance = instance;

	@Inject
	public SexecInterpreter(SexecExecution execution) {
		this.execution = execution;
		// The execution issues its instructions through this interpreter, so it must know the
		// interpreter before the first program.
		execution.setContext(this);
	}

	// ---- the statechart's life

	/**
	 * Binds the interpreter to the flow and the context (already filled with the flow's slots); the
	 * scheduler runs the time events (none without).
	 */
	public synchronized void initialize(ExecutionFlow flow, ExecutionContext context, ITimeTaskScheduler scheduler) {
		this.flow = flow;
		this.executionContext = context;
		this.timeTaskScheduler = scheduler;
		// A flow without a state vector gives an empty array, and size() turns a negative size
		// into 0.
		stateVector = new ExecutionState[size(flow.getStateVector() == null ? 0 : flow.getStateVector().getSize())];
		historyVector = new ExecutionState[size(flow.getHistoryVector() == null ? 0 : flow.getHistoryVector().getSize())];
		// A flow whose source is not a statechart takes neither super steps nor event-driven
		// cycles.
		Statechart statechart = flow.getSourceElement() instanceof Statechart ? (Statechart) flow.getSourceElement() : null;
		superSteps = statechart != null && flowConfiguration.isSuperStepsEnabled(statechart);
		eventDriven = statechart != null && flowConfiguration.isEventDriven(statechart);
		// A type the context already has is kept.
		if (context.getType() == null) {
			context.setType(flow);
		}
		// Removing first keeps a single adapter on the context when initialize is called again.
		context.eAdapters().remove(instance);
		context.eAdapters().add(instance);
	}

	private static int size(int size) {
		return Math.max(0, size);
	}

	/**
	 * Assigns the constants and the variables their initial values.
	 */
	public synchronized void init() {
		// The static initialization runs before the init sequence, so the init sequence sees its
		// results.
		execute(flow.getStaticInitSequence());
		execute(flow.getInitSequence());
	}

	/**
	 * Enters the statechart by its default enter sequence.
	 */
	public synchronized void enter() {
		// A flow without enter sequences is not entered; otherwise the first enter sequence is the
		// default one.
		execute(flow.getEnterSequences().isEmpty() ? null : flow.getEnterSequences().get(0));
	}

	/**
	 * Leaves the statechart: all states are exited, its time events unscheduled.
	 */
	public synchronized void exit() {
		execute(flow.getExitSequence());
	}

	/**
	 * One run cycle: the out events of the last cycle are cleared, the active states react (as long
	 * as the state changes, with super steps), then the in, local and time events are cleared.
	 */
	public synchronized void runCycle() {
		cycleRunning = true;
		try {
			// Out events of the last cycle stay readable until the next cycle starts; they are
			// cleared only here.
			clearOutEvents();
			// With the default trace step interpreter, this trace clears the executed elements, so
			// they show this cycle only.
			trace(SexecFactory.eINSTANCE.createTraceBeginRunCycle());
			int microSteps = 0;
			do {
				// More than 1000 react sequences in one cycle end it with an error. Without super
				// steps there is only one micro step.
				if (++microSteps > MAX_SUPER_STEPS) {
					throw new InterpreterException("Endless super step: more than " + MAX_SUPER_STEPS + " micro steps.");
				}
				// This is reset before each micro step; enterState and exitState set it again.
				stateChanged = false;
				execute(flow.getReactSequence());
			} while (superSteps && stateChanged);
			// In, local and time events are cleared only after all micro steps, so every micro
			// step of a super step still sees them.
			clearLocalAndInEvents();
			trace(SexecFactory.eINSTANCE.createTraceEndRunCycle());
		} finally {
			// This is reset even when a step throws, so later raises can start cycles again.
			cycleRunning = false;
		}
	}

	/**
	 * Some state is active.
	 */
	public synchronized boolean isActive() {
		for (ExecutionState state : stateVector) {
			if (state != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All active states are final (and one is).
	 */
	public synchronized boolean isFinal() {
		// A state vector with no active state is not final.
		boolean active = false;
		for (ExecutionState state : stateVector) {
			if (state != null && !state.isFinal()) {
				return false;
			}
			active |= state != null;
		}
		return active;
	}

	public boolean isCycleRunning() {
		return cycleRunning;
	}

	public boolean isEventDriven() {
		return eventDriven;
	}

	/**
	 * After the context was restored (its slots and active states, e.g. from a snapshot): the state
	 * vector follows its active states, and the time events of the statechart and of the active states
	 * are scheduled again.
	 */
	public synchronized void restore() {
		// The vector is rebuilt from the context's active states, and only leaf states take a
		// position in it.
		Arrays.fill(stateVector, null);
		for (ExecutionState state : flow.getStates()) {
			if (state.isLeaf() && executionContext.getActiveStates().contains(state.getSourceElement())) {
				stateVector[state.getStateVector().getOffset()] = state;
			}
		}
		// Time events scheduled at the enter sequence's top level belong to the statechart, so
		// they are scheduled again.
		if (!flow.getEnterSequences().isEmpty()) {
			scheduleTimeEventsOf(flow.getEnterSequences().get(0));
		}
		for (ExecutionState state : flow.getStates()) {
			// A composite state counts as active too, since isStateActive follows the containers
			// of the active leaves.
			if (state.getEntryAction() != null && isStateActive(state.getSourceElement())) {
				scheduleTimeEventsOf(state.getEntryAction());
			}
		}
	}

	/**
	 * Only the direct ScheduleTimeEvent children of a sequence are executed; nested steps and
	 * other steps are not.
	 */
	protected void scheduleTimeEventsOf(Step step) {
		if (step instanceof Sequence) {
			for (Step child : ((Sequence) step).getSteps()) {
				if (child instanceof com.syvilia.sct.model.sexec.ScheduleTimeEvent) {
					execute(child);
				}
			}
		}
	}

	/**
	 * The time events of the statechart are unscheduled and the interpreter leaves its context.
	 */
	public synchronized void tearDown() {
		// Every time event of every scope is unscheduled by its task name, whether or not it was
		// scheduled.
		if (timeTaskScheduler != null && flow != null) {
			for (com.syvilia.sct.model.sgraph.Scope scope : flow.getScopes()) {
				for (EObject member : scope.getMembers()) {
					if (member instanceof TimeEvent) {
						timeTaskScheduler.unscheduleTimeTask(taskName((TimeEvent) member));
					}
				}
			}
		}
		if (executionContext != null) {
			// Once the adapter is gone, a time event falling due later is ignored, and
			// InstanceSemantics no longer finds this interpreter.
			executionContext.eAdapters().remove(instance);
		}
	}

	/**
	 * Executes the step in the statechart's context.
	 */
	public synchronized void execute(Step step) {
		if (step != null) {
			evaluate(step, instance);
		}
	}

	// ---- what the steps do

	protected void enterState(ExecutionState state) {
		stateVector[state.getStateVector().getOffset()] = state;
		EObject source = state.getSourceElement();
		// The context lists each active source element once.
		if (source != null && !executionContext.getActiveStates().contains(source)) {
			executionContext.getActiveStates().add(source);
		}
		stateChanged = true;
	}

	protected void exitState(ExecutionState state) {
		int offset = state.getStateVector().getOffset();
		// The position is cleared only if this state still holds it, so a state that replaced it
		// there stays.
		if (stateVector[offset] == state) {
			stateVector[offset] = null;
		}
		executionContext.getActiveStates().remove(state.getSourceElement());
		stateChanged = true;
	}

	/**
	 * The step of the case for the active state at the switch's position (for the state the region
	 * was left in, for a switch on history), or null.
	 */
	protected Step stateCase(StateSwitch stateSwitch) {
		ExecutionRegion historyRegion = stateSwitch.getHistoryRegion();
		// A history switch reads the history vector at the region's offset; any other switch reads
		// the state vector at the switch's index.
		ExecutionState current = historyRegion != null ? historyVector[historyRegion.getHistoryVector().getOffset()]
				: stateVector[stateSwitch.getStateConfigurationIdx()];
		// Cases match by identity. With no active state, or no matching case, null is returned and
		// the switch runs nothing.
		if (current != null) {
			for (StateCase stateCase : stateSwitch.getCases()) {
				if (stateCase.getState() == current) {
					return stateCase.getStep();
				}
			}
		}
		return null;
	}

	protected void saveHistory(ExecutionRegion region) {
		// The leaf at the region's state vector position is saved; a null there means the region
		// has no history.
		historyVector[region.getHistoryVector().getOffset()] = stateVector[region.getStateVector().getOffset()];
	}

	protected boolean hasHistory(ExecutionRegion region) {
		// A region without a history vector never has history, so the initial step is taken.
		return region.getHistoryVector() != null && historyVector[region.getHistoryVector().getOffset()] != null;
	}

	/**
	 * Schedules the time event after the duration (ms); when it falls due it is raised.
	 */
	protected void scheduleTimeEvent(TimeEvent timeEvent, Object duration) {
		if (timeTaskScheduler == null) {
			throw new InterpreterException("No scheduler for the time event '" + timeEvent.getName() + "'.");
		}
		// The duration must be a Number and is taken as a long in ms, so 1.9 becomes 1.
		if (!(duration instanceof Number)) {
			throw new InterpreterException("The time of '" + timeEvent.getName() + "' is not a number: " + duration + ".");
		}
		// The slot is found by the event's name through the context's scopes.
		Object slot = resolveSlot(executionContext, timeEvent.getName());
		if (!(slot instanceof ExecutionEvent)) {
			throw new InterpreterException("The time event '" + timeEvent.getName() + "' has no slot.");
		}
		ExecutionEvent event = (ExecutionEvent) slot;
		// The task carries the event's task name, which is what unscheduling refers to. A periodic
		// event repeats after each duration.
		timeTaskScheduler.scheduleTimeTask(new ITimeTaskScheduler.TimeTask(taskName(timeEvent), () -> timeEventDue(event)),
				timeEvent.isPeriodic(), ((Number) duration).longValue());
	}

	protected void unscheduleTimeEvent(TimeEvent timeEvent) {
		if (timeTaskScheduler != null) {
			timeTaskScheduler.unscheduleTimeTask(taskName(timeEvent));
		}
	}

	/**
	 * The name of a time event's task: its name within the instance's context.
	 */
	protected String taskName(TimeEvent timeEvent) {
		// The name is qualified by the context's fully qualified name, else by its name: context
		// "a" and event "t" give "a.t", and no name gives "t".
		String context = executionContext.getContextFqn() != null ? executionContext.getContextFqn()
				: executionContext.getName();
		return (context == null ? "" : context + ".") + timeEvent.getName();
	}

	/**
	 * A time event falls due: it is raised, and an event-driven statechart reacts at once.
	 */
	protected synchronized void timeEventDue(ExecutionEvent event) {
		// A task that falls due after tearDown, when the adapter is removed, does nothing.
		if (flow == null || !executionContext.eAdapters().contains(instance)) {
			return;
		}
		event.setRaised(true);
		// A cycle-based statechart sees the raised event at its next cycle.
		if (eventDriven) {
			runCycle();
		}
	}

	protected void trace(Trace trace) {
		traceStepInterpreter.evaluate(trace, executionContext);
	}

	protected void clearOutEvents() {
		for (ExecutionSlot slot : executionContext.getAllSlots()) {
			if (slot instanceof ExecutionEvent && ((ExecutionEvent) slot).getDirection() == Direction.OUT) {
				((ExecutionEvent) slot).setRaised(false);
			}
		}
	}

	protected void clearLocalAndInEvents() {
		for (ExecutionSlot slot : executionContext.getAllSlots()) {
			if (slot instanceof ExecutionEvent && ((ExecutionEvent) slot).getDirection() != Direction.OUT) {
				((ExecutionEvent) slot).setRaised(false);
			}
		}
	}

	/**
	 * The state (a composite one too) is active. A state that the flow refers to by proxy is resolved
	 * in the statechart's resource set.
	 */
	protected boolean isStateActive(EObject state) {
		// A proxy is resolved against the statechart, so that the identity comparison with the
		// active states can match.
		if (state != null && state.eIsProxy() && flow.getSourceElement() != null) {
			state = EcoreUtil.resolve(state, flow.getSourceElement());
		}
		for (EObject active : executionContext.getActiveStates()) {
			// The state is active if it is an active leaf or one of a leaf's containers.
			for (EObject e = active; e != null; e = e.eContainer()) {
				if (e == state) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ends the method (the frame) under way; the value it returns is on the value stack.
	 */
	protected void returnFromFrame() {
		// Only the frame under way is cut short, and evaluate restores the outer frame afterwards.
		// The value stack keeps the return value.
		instructions.clear();
		// Cleared too, or the instructions that issued this return would still be flushed and run.
		issued.clear();
	}

	/**
	 * An operation of another statechart's instance (the statechart types' operations).
	 */
	protected Object invoke(String operation, List<Object> arguments) {
		// A null operation matches no case and ends in the error.
		switch (operation == null ? "" : operation) {
			case "enter":
				enter();
				return null;
			case "exit":
				exit();
				return null;
			case "runCycle":
				runCycle();
				return null;
			case "isActive":
				return isActive();
			case "isFinal":
				return isFinal();
			case "isStateActive":
				// the state enumeration's enumerator (ValveStates.main_region_Open) traces the state
				return isStateActive((EObject) originTracing.origin((EObject) arguments.get(0)));
			default:
				throw new InterpreterException("The statechart '" + flow.getName() + "' has no operation '" + operation + "'.");
		}
	}

	// ---- IInterpreter: the frames of programs

	/**
	 * Runs the program in a frame of its own (its value stack and instructions) and returns the value
	 * it leaves on top of the value stack.
	 */
	@Override
	public synchronized Object evaluate(Object program, IInterpreter.Instance instance) {
		// The outer frame is saved here and restored in finally. A nested evaluation, such as a
		// method body or a call's owner, leaves the caller's stack and instructions as they were,
		// even when it throws.
		Deque<Object> outerValues = valueStack;
		Deque<Runnable> outerInstructions = instructions;
		List<Runnable> outerIssued = issued;
		IInterpreter.Instance outerInstance = currentInstance;
		valueStack = new ArrayDeque<>();
		instructions = new ArrayDeque<>();
		issued = new ArrayList<>();
		// A null instance runs in this interpreter's own instance.
		currentInstance = instance == null ? this.instance : instance;
		try {
			exec(program);
			run();
			// This is the top value, or null on an empty stack; a null that was pushed comes back
			// as IInterpreter.Null.NULL.
			return valueStack.peek();
		} finally {
			valueStack = outerValues;
			instructions = outerInstructions;
			issued = outerIssued;
			currentInstance = outerInstance;
		}
	}

	/**
	 * Runs the instructions; those issued by an instruction run right after it.
	 */
	protected void run() {
		flushIssued();
		while (!instructions.isEmpty()) {
			instructions.pollFirst().run();
			// Flushing after each instruction runs what it issued before the instructions already
			// waiting, which gives a depth-first order.
			flushIssued();
		}
	}

	protected void flushIssued() {
		// Instructions are added to the front backwards, so they keep their issue order: a and b
		// issued before c waits give a, b, c.
		for (int i = issued.size() - 1; i >= 0; i--) {
			instructions.addFirst(issued.get(i));
		}
		issued.clear();
	}

	protected int valueStackSize() {
		return valueStack.size();
	}

	/**
	 * Drops the values above the depth, e.g. the value of a statement.
	 */
	protected void dropValues(int depth) {
		while (valueStack.size() > depth) {
			valueStack.pop();
		}
	}

	// ---- IInterpreter.Context

	@Override
	public void exec(Object program) {
		// Nothing runs yet: the program is broken into instructions only when this instruction
		// runs.
		issued.add(() -> execution.execution(program));
	}

	@Override
	public void execute(Runnable action) {
		issued.add(action);
	}

	/**
	 * What the interpreter executes by its own means: whether a state is active, the meta features of
	 * events (<code>clear</code>, <code>value</code>).
	 */
	@Override
	public void delegate(Object program) {
		if (program instanceof ActiveStateReferenceExpression) {
			RegularState state = ((ActiveStateReferenceExpression) program).getValue();
			// Activity is checked when the instruction runs, against the active states of that
			// moment.
			execute(() -> pushValue(isStateActive(state)));
		} else if (program instanceof MetaCall) {
			MetaCall call = (MetaCall) program;
			// The owner's instructions run first and leave the event, which the next instruction
			// pops.
			exec(call.getOwner());
			execute(() -> pushValue(metaCall(popValue(), call.getFeature())));
		} else {
			execute(() -> {
				throw new InterpreterException("Cannot execute " + program + ".");
			});
		}
	}

	protected Object metaCall(Object owner, EObject feature) {
		String name = feature instanceof NamedElement ? ((NamedElement) feature).getName() : null;
		if (owner instanceof ExecutionEvent) {
			ExecutionEvent event = (ExecutionEvent) owner;
			if ("clear".equals(name)) {
				event.setRaised(false);
				return null;
			}
			if ("value".equals(name)) {
				// A composite event's value is the event slot itself, so its members can be
				// resolved on it.
				return event instanceof CompositeSlot ? event : event.getValue();
			}
		}
		// Any other meta feature, or an owner that is not an event, ends with an error.
		throw new InterpreterException("Cannot execute the meta feature '" + name + "' of " + owner + ".");
	}

	@Override
	public void pushValue(Object value) {
		// A null is pushed as the NULL marker, since ArrayDeque rejects null elements; popValue
		// turns it back.
		valueStack.push(value == null ? IInterpreter.Null.NULL : value);
	}

	@Override
	public Object popValue() {
		if (valueStack.isEmpty()) {
			throw new InterpreterException("The value stack is empty.");
		}
		Object value = valueStack.pop();
		return value == IInterpreter.Null.NULL ? null : value;
	}

	@Override
	public Object getValue(Object slot) {
		return slot == null ? null : valueSemantics.asValue(slot);
	}

	@Override
	public void setValue(Object slot, Object value) {
		doSet(slot, value);
	}

	/**
	 * Assigns the value to the slot as the value semantics say.
	 */
	protected void doSet(Object slot, Object value) {
		valueSemantics.setValue(slot, value == null ? IInterpreter.Null.NULL : value);
	}

	@Override
	public void raise(Object event, Object value) {
		if (!(event instanceof ExecutionEvent)) {
			throw new InterpreterException("Cannot raise " + event + ": it is no event.");
		}
		ExecutionEvent executionEvent = (ExecutionEvent) event;
		// A value that is a slot is assigned as it is; any other value is first cast to the
		// event's type.
		if (value != null) {
			doSet(executionEvent, value instanceof ExecutionSlot ? value : sRuntimeFunction.cast(value, executionEvent.getType()));
		}
		// The event is raised after its value is set, so a cycle that reacts sees the value.
		executionEvent.setRaised(true);
		// an event-driven instance of another statechart (in a variable) reacts at once, as its code does
		IInterpreter.Instance owner = instanceSemantics.instance(EcoreUtil.getRootContainer(executionEvent));
		// Only another instance reacts, and only if it is event-driven and not already in a cycle.
		// This instance's own events wait for its next cycle.
		if (owner instanceof InstanceAdapter && owner != instance && ((InstanceAdapter) owner).getInterpreter().isEventDriven()
				&& !((InstanceAdapter) owner).getInterpreter().isCycleRunning()) {
			((InstanceAdapter) owner).getInterpreter().runCycle();
		}
	}

	/**
	 * A method of the flow runs its body; else the first operation executor that can executes the
	 * call; an operation of another statechart's instance runs there; else the value of the
	 * operation's slot stands for its result.
	 */
	@Override
	public Object call(Object call, List<Object> arguments) {
		// The call must be a FeatureCall or an ElementReferenceExpression, or these casts throw.
		ArgumentExpression expression = (ArgumentExpression) call;
		EObject operation = expression instanceof FeatureCall ? ((FeatureCall) expression).getFeature()
				: ((ElementReferenceExpression) expression).getReference();
		// A flow method's body runs in a frame of its own in the instance under way, and its
		// result is that frame's top value.
		if (operation instanceof Method && ((Method) operation).getBody() != null) {
			return evaluate(((Method) operation).getBody(), currentInstance);
		}
		// The first executor that accepts the call wins; when several accept, the set's iteration
		// order decides.
		for (IOperationExecutor executor : operationExecutors) {
			if (executor.canExecute(expression, executionContext)) {
				return executor.execute(expression, executionContext, arguments);
			}
		}
		String name = operation instanceof NamedElement ? ((NamedElement) operation).getName() : null;
		Object slot;
		if (expression instanceof FeatureCall) {
			// The owner is evaluated in a frame of its own before the operation is looked up.
			Object owner = evaluate(((FeatureCall) expression).getOwner(), currentInstance);
			IInterpreter.Instance ownerInstance = owner == null ? null : instanceSemantics.instance(owner);
			// An owner held by another interpreter runs the operation there, limited to the names
			// that invoke knows.
			if (ownerInstance instanceof InstanceAdapter && ownerInstance != instance) {
				return ((InstanceAdapter) ownerInstance).getInterpreter().invoke(name, arguments);
			}
			slot = owner == null ? null : resolve(owner, name);
		} else {
			slot = resolve(null, name);
		}
		// Without a method or executor, the slot's value stands for the result; no slot gives
		// null.
		return slot instanceof ExecutionSlot ? ((ExecutionSlot) slot).getValue() : null;
	}

	/**
	 * The slot named by the symbol in the owner; a null owner stands for the context of the instance
	 * under way. An owner that belongs to another instance (a statechart in a variable) is resolved
	 * there.
	 */
	@Override
	public Object resolve(Object owner, Object symbol) {
		if (owner == null) {
			// In this instance the context is searched; for another instance, such as a method
			// body run for it, that instance resolves.
			return currentInstance == instance ? resolveSlot(executionContext, symbol) : currentInstance.resolve(null, symbol);
		}
		IInterpreter.Instance ownerInstance = instanceSemantics.instance(owner);
		// An owner that belongs to another interpreter is resolved there, in that interpreter's
		// context.
		if (ownerInstance != null && ownerInstance != instance) {
			return ownerInstance.resolve(owner, symbol);
		}
		return resolveSlot(owner, symbol);
	}

	// ---- symbol resolution

	protected Object _resolveSlot(Object slot, Object symbol) {
		// Any other pair of slot and symbol resolves to nothing.
		return null;
	}

	/**
	 * A reference slot resolves the symbol in the slot it refers to.
	 */
	protected Object _resolveSlot(ReferenceSlot slot, String symbol) {
		if (slot.getReference() != null) {
			return resolve(slot.getReference(), symbol);
		}
		throw new InterpreterException("Cannot resolve '" + symbol + "' for null reference");
	}

	protected Object _resolveSlot(ReferenceSlot slot, Long index) {
		if (slot.getReference() != null) {
			return resolveSlot(slot.getReference(), index);
		}
		throw new InterpreterException("Array access on null reference.");
	}

	/**
	 * A slot of the composite by its name (or qualified name). In the context itself the scopes are
	 * searched too: the unnamed interface, the internal scopes, the time events, the imports, the first
	 * hit wins; then the slots of all scopes (e.g. the named interfaces) by their qualified names.
	 */
	protected Object _resolveSlot(CompositeSlot slot, String symbol) {
		ExecutionSlot result = slotByName(slot, symbol);
		// Only the context itself searches its scopes; a nested composite matches its direct
		// children only.
		if (result == null && slot == executionContext) {
			result = scopedSlot(slot, symbol);
		}
		if (result == null && slot == executionContext) {
			for (ExecutionSlot scopeSlot : slot.getSlots()) {
				if (scopeSlot instanceof CompositeSlot && !(scopeSlot instanceof ReferenceSlot)) {
					for (ExecutionSlot child : ((CompositeSlot) scopeSlot).getSlots()) {
						// As a last resort, children of all scope slots are matched by qualified
						// name, e.g. a variable of a named interface.
						if (symbol.equals(child.getFqName())) {
							return child;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The slot in the scopes of the context: the unnamed interface, the internal scopes, the time
	 * events, the imports (and the composites among them); the first hit wins.
	 */
	protected ExecutionSlot scopedSlot(CompositeSlot context, String symbol) {
		for (String scope : new String[] { DEFAULT_SCOPE, INTERNAL_SCOPE, TIME_EVENT_SCOPE, IMPORT_SCOPE }) {
			for (ExecutionSlot scopeSlot : context.getSlots()) {
				// Reference slots named like a scope are skipped.
				if (scope.equals(scopeSlot.getName()) && scopeSlot instanceof CompositeSlot && !(scopeSlot instanceof ReferenceSlot)) {
					ExecutionSlot result = slotByName((CompositeSlot) scopeSlot, symbol);
					// In the imports, the slots of each imported composite are searched in turn,
					// and the first hit wins.
					if (result == null && IMPORT_SCOPE.equals(scope)) {
						for (ExecutionSlot imported : ((CompositeSlot) scopeSlot).getSlots()) {
							if (result == null && imported instanceof CompositeSlot) {
								result = slotByName((CompositeSlot) imported, symbol);
							}
						}
					}
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The element of an array (a composite slot) at the index.
	 */
	protected Object _resolveSlot(CompositeSlot slot, Long index) {
		List<ExecutionSlot> slots = slot.getSlots();
		// Bounds are checked on the Long before the int conversion, so an index beyond int range
		// fails here instead of wrapping.
		if (index < 0 || index >= slots.size()) {
			throw new InterpreterException("Index " + index + " out of bounds of '" + slot.getName() + "'.");
		}
		return slots.get(index.intValue());
	}

	/**
	 * An argument that holds a slot resolves the symbol there.
	 */
	protected Object _resolveSlot(ExecutionArgument slot, String symbol) {
		return slot.getValue() instanceof ExecutionSlot ? resolve(slot.getValue(), symbol) : null;
	}

	protected ExecutionSlot slotByName(CompositeSlot slot, String symbol) {
		for (ExecutionSlot child : slot.getSlots()) {
			// A child matches by name or by qualified name, and the first in order wins.
			if (symbol.equals(child.getName()) || symbol.equals(child.getFqName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Dispatches on the types of slot and symbol: a String names a slot, a Long selects an element.
	 */
	public Object resolveSlot(Object slot, Object symbol) {
		// Reference slots are tested before composite ones, so a reference slot that is also
		// composite resolves in the slot it refers to.
		if (slot instanceof ReferenceSlot && symbol instanceof Long) {
			return _resolveSlot((ReferenceSlot) slot, (Long) symbol);
		} else if (slot instanceof ReferenceSlot && symbol instanceof String) {
			return _resolveSlot((ReferenceSlot) slot, (String) symbol);
		} else if (slot instanceof CompositeSlot && symbol instanceof Long) {
			return _resolveSlot((CompositeSlot) slot, (Long) symbol);
		} else if (slot instanceof CompositeSlot && symbol instanceof String) {
			return _resolveSlot((CompositeSlot) slot, (String) symbol);
		} else if (slot instanceof ExecutionArgument && symbol instanceof String) {
			return _resolveSlot((ExecutionArgument) slot, (String) symbol);
		} else if (slot != null && symbol != null) {
			return _resolveSlot(slot, symbol);
		} else {
			// A null slot or a null symbol ends here.
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object> asList(slot, symbol).toString());
		}
	}

	/**
	 * The interpreter as an adapter of its context, so that {@link InstanceSemantics} finds it.
	 */
	public class InstanceAdapter extends AdapterImpl implements IInterpreter.Instance {

		@Override
		public Object resolve(Object owner, Object symbol) {
			// A null owner stands for this interpreter's context.
			return resolveSlot(owner == null ? executionContext : owner, symbol);
		}

		public SexecInterpreter getInterpreter() {
			return SexecInterpreter.this;
		}

		@Override
		public boolean isAdapterForType(Object type) {
			// The adapter answers to both types, so an adapter lookup by either one finds this
			// interpreter.
			return type == SexecInterpreter.class || type == IInterpreter.Instance.class;
		}
	}

}
