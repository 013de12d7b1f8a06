package com.syvilia.sct.simulation.core.engine;

import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Runs the simulation of a statechart: {@link #init()} prepares it, {@link #start()} starts it; it
 * can be suspended, resumed, stepped while suspended and terminated. Its state is the execution
 * context; time passes on its time task scheduler, which the caller drives itself (by
 * {@link #stepForward()}) when the engine is under external time control.
 */
public interface ISimulationEngine {

	/**
	 * This must come before start(); it prepares the execution context that start() runs on.
	 */
	void init();

	void start();

	void suspend();

	void resume();

	/**
	 * One step ahead, e.g. the next task of the scheduler.
	 */
	void stepForward();

	/**
	 * This is the counterpart of stepForward().
	 */
	void stepBackward();

	void terminate();

	ExecutionContext getExecutionContext();

	/**
	 * A context to start from (e.g. a snapshot) instead of entering the statechart; set before
	 * {@link #start()}.
	 */
	void setExecutionContext(ExecutionContext context);

	/**
	 * Time events are scheduled here; under external time control, only stepForward() advances it.
	 */
	ITimeTaskScheduler getTimeTaskScheduler();

	/**
	 * The scheduler is not started: time passes only when the caller steps it.
	 */
	boolean getExternalTimeControl();

	/**
	 * This decides whether the scheduler runs on its own or only when stepped.
	 */
	void setExternalTimeControl(boolean externalTimeControl);
}
