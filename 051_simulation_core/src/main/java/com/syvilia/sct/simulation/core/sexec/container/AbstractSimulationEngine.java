package com.syvilia.sct.simulation.core.sexec.container;

import java.util.function.Consumer;

import com.syvilia.sct.simulation.core.engine.ISimulationEngine;

/**
 * The base of simulation engines: whether it is terminated, external time control, and the failure
 * that terminated it.
 */
public abstract class AbstractSimulationEngine implements ISimulationEngine {

	protected boolean terminated;

	/**
	 * When true, the caller drives the time task scheduler through stepForward().
	 */
	protected boolean externalTimeControl;

	protected Throwable exception;

	/**
	 * This is null when no listener is set, in which case failures are only kept.
	 */
	protected Consumer<Throwable> failureListener;

	/**
	 * Nothing to do here: subclasses suspend and resume what runs the simulation.
	 */
	@Override
	public void suspend() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void terminate() {
		// This only sets the flag; subclasses extend it to stop what runs the simulation.
		terminated = true;
	}

	@Override
	public boolean getExternalTimeControl() {
		return externalTimeControl;
	}

	@Override
	public void setExternalTimeControl(boolean externalTimeControl) {
		this.externalTimeControl = externalTimeControl;
	}

	/**
	 * What failed the simulation, or null.
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * Is told of the failure that ends the simulation, on the thread where it fails (also in
	 * {@link #init()} or {@link #start()}).
	 */
	public void setFailureListener(Consumer<Throwable> failureListener) {
		this.failureListener = failureListener;
	}

	/**
	 * A failure ends the simulation: it is kept (see {@link #getException()}), the failure listener
	 * told, and the engine terminates.
	 */
	protected void handleException(Throwable t) {
		if (exception == null) {
			exception = t;
			if (failureListener != null) {
				failureListener.accept(t);
			}
		}
		// The guard stops terminate() from running a second time when a failure follows
		// termination.
		if (!terminated) {
			terminate();
		}
	}

	/**
	 * The URI of what is simulated, for messages; null if unknown.
	 */
	protected String getUri() {
		return null;
	}
}
