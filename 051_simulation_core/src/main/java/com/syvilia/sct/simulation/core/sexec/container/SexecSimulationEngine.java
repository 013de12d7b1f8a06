package com.syvilia.sct.simulation.core.sexec.container;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;

import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue.Severity;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.SRuntimePackage;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.simulation.core.sexec.interpreter.MultiStatechartInjector;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;

/**
 * Simulates a statechart by its execution flow: {@link #init()} transforms the statechart into its
 * flow, fills the execution context with the flow's slots, assigns the initial values and gives each
 * variable of a statechart type an instance of its statechart;
 * {@link #start()} starts the time task scheduler (unless time is controlled from outside) and
 * enters the statechart. A cycle-based statechart then runs a cycle every cycle period (a periodic
 * task of the scheduler), an event-driven one whenever an in event is raised from outside or a time
 * event falls due. Suspending suspends the scheduler; a step runs its next task.
 */
public class SexecSimulationEngine extends AbstractSimulationEngine {

	/**
	 * The name of the scheduler's task that runs cycles.
	 */
	public static final String RUN_CYCLE_TASK = "runCycle";

	@Inject
	protected SexecInterpreter interpreter;

	@Inject
	protected MultiStatechartInjector multiStatechartInjector;

	@Inject
	protected IModelSequencer sequencer;

	@Inject
	protected IExecutionContextInitializer contextInitializer;

	@Inject
	protected ITimeTaskScheduler timeTaskScheduler;

	@Inject
	protected StatechartAnnotations annotations;

	@Inject
	protected ExecutionContext context;

	protected final Statechart statechart;

	protected ExecutionFlow flow;

	protected ExecutionContext restoreContext;

	public SexecSimulationEngine(Statechart statechart) {
		this.statechart = statechart;
	}

	@Override
	public void init() {
		try {
			ListBasedValidationIssueAcceptor acceptor = new ListBasedValidationIssueAcceptor();
			// Any ERROR issue aborts the init through handleException; warnings and infos are
			// ignored.
			flow = sequencer.transform(statechart, acceptor);
			for (ValidationIssue issue : acceptor.getIssues()) {
				if (issue.getSeverity() == Severity.ERROR)
					throw new IllegalStateException("The statechart '" + statechart.getName() + "' cannot be simulated: " + issue.getMessage());
			}
			// The order matters: the context gets its type, then its slots and initial values.
			// Then the interpreter is set up and initialized, and statechart-typed variables are
			// filled last, once their slots exist.
			context.setType(flow);
			contextInitializer.initialize(context, flow);
			interpreter.initialize(flow, context, timeTaskScheduler);
			interpreter.init();
			multiStatechartInjector.inject(context);
		} catch (RuntimeException e) {
			handleException(e);
		}
	}

	@Override
	public void start() {
		// A terminated engine, e.g. after a failed init, never starts the scheduler or enters the
		// statechart.
		if (terminated) {
			return;
		}
		// Under external time control, whoever controls time drives the scheduler.
		if (!externalTimeControl) {
			timeTaskScheduler.start();
		}
		try {
			// A context given by setExecutionContext has its values copied into this context, and
			// the statechart is not entered again.
			if (restoreContext != null) {
				context.restore(restoreContext);
				interpreter.restore();
			} else {
				interpreter.enter();
			}
			// The listener is attached only after entering or restoring, so raises during those
			// steps schedule no cycle.
			if (interpreter.isEventDriven()) {
				context.eAdapters().add(new InEventListener());
			} else {
				// A periodic task (true) that repeats every cycle period of the statechart.
				timeTaskScheduler.scheduleTimeTask(new ITimeTaskScheduler.TimeTask(RUN_CYCLE_TASK, this::runCycle), true,
						annotations.getCyclePeriod(statechart));
			}
		} catch (RuntimeException e) {
			handleException(e);
		}
	}

	/**
	 * A run cycle; a failure terminates the simulation.
	 */
	public void runCycle() {
		// A cycle that was already scheduled when the engine terminated does nothing.
		if (terminated) {
			return;
		}
		try {
			interpreter.runCycle();
		} catch (RuntimeException e) {
			handleException(e);
		}
	}

	@Override
	public void suspend() {
		super.suspend();
		timeTaskScheduler.suspend();
	}

	@Override
	public void resume() {
		super.resume();
		timeTaskScheduler.resume();
	}

	/**
	 * Runs the scheduler's next task (a cycle or a time event), the time moved on to when it is due.
	 */
	@Override
	public void stepForward() {
		timeTaskScheduler.step();
	}

	/**
	 * Going back is not supported.
	 */
	@Override
	public void stepBackward() {
	}

	@Override
	public void terminate() {
		super.terminate();
		timeTaskScheduler.terminate();
		// The interpreter is torn down only if transformation produced a flow.
		if (flow != null) {
			interpreter.tearDown();
		}
	}

	@Override
	public ExecutionContext getExecutionContext() {
		return context;
	}

	@Override
	public void setExecutionContext(ExecutionContext context) {
		// The context is not replaced here; its content is restored on the next start.
		this.restoreContext = context;
	}

	@Override
	public ITimeTaskScheduler getTimeTaskScheduler() {
		return timeTaskScheduler;
	}

	/**
	 * An in event raised from outside makes an event-driven statechart run a cycle (as a task of the
	 * scheduler, at once).
	 */
	protected class InEventListener extends EContentAdapter {

		@Override
		public void notifyChanged(Notification notification) {
			// The super call keeps this adapter on the context's contents, including slots added
			// later, so their notifications reach it.
			super.notifyChanged(notification);
			// Only the raising (true) of an IN event counts, and none while a cycle runs.
			if (notification.getNotifier() instanceof ExecutionEvent
					&& notification.getFeature() == SRuntimePackage.Literals.EXECUTION_EVENT__RAISED
					&& notification.getNewBooleanValue() && !interpreter.isCycleRunning()
					&& ((ExecutionEvent) notification.getNotifier()).getDirection() == Direction.IN) {
				// A one-shot task (false) with delay 0.
				timeTaskScheduler.scheduleTimeTask(new ITimeTaskScheduler.TimeTask(RUN_CYCLE_TASK, SexecSimulationEngine.this::runCycle),
						false, 0);
			}
		}
	}
}
