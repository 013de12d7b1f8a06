package com.syvilia.sct.simulation.core.coverage;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Context used to manage current measurements.
 * 
 *
 */
@Singleton
public class MeasurementContext {

	/**
	 * The injected root may be absent; getRootMeasurement then creates it lazily.
	 */
	@Inject
	protected volatile Measurement root;

	protected volatile Measurement current;

	/*
	 * listen for changes to the measurements
	 */
	protected List<Consumer<Measurement>> listeners = new ArrayList<>();

	/**
	 * Obtains the root {@link Measurement}. If not yet initialized, create
	 * measurement.
	 * 
	 * @return the root measurement; never null
	 */
	public Measurement getRootMeasurement() {
		if (root == null) {
			// Double-checked locking. Both fields are volatile so that other threads see a fully
			// set up root.
			synchronized (this) {
				if (root == null) {
					root = new Measurement();
					root.setTimestamp(System.currentTimeMillis());
					// Current is reset to root only when root is created here, not when root was
					// injected.
					current = root;
				}
			}
		}
		return root;
	}

	/**
	 * Obtains the current {@link Measurement}.
	 * 
	 * @return the current measurement; may be null
	 */
	public Measurement getCurrentMeasurement() {
		return current;
	}

	/**
	 * Set current measurement; the measurement must already be part of measurement tree
	 * (constraint is not checked here)
	 * 
	 * @param measurement
	 */
	public synchronized void setCurrentMeasurement(Measurement measurement) {
		// Null is ignored, so current cannot be cleared through this method.
		if (measurement != null) {
			current = measurement;
		}
	}

	/**
	 * Register a listener to monitor changes in the list of measurements
	 * @param listener
	 */
	public void addListener( Consumer<Measurement> listener ) {
		listeners.add(listener);
		// A new listener is called at once with the current measurement, which may be null.
		// changed() passes root instead.
		listener.accept(current);
	}
	
	/**
	 * Remove a listener
	 * @param listener
	 */
	public void removeListener( Consumer<Measurement> listener ) {
		listeners.remove(listener);
	}
	
	/**
	 * Call this to inform all registered listeners about a change of the measurement tree
	 */
	public void changed() {
		// Every listener receives the root, which is still null if it has not been created yet.
		listeners.stream().forEach(l -> l.accept(root));
	}

}
