package com.syvilia.sct.simulation.core.sexec.container;

import org.eclipse.core.runtime.CoreException;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;

/**
 * Makes the simulation engines of a domain (bound in its simulation module).
 */
public interface ISimulationEngineFactory {

	/**
	 * A new engine for the statechart, not yet initialized.
	 */
	ISimulationEngine createSimulationEngine(Statechart statechart) throws CoreException;
}
