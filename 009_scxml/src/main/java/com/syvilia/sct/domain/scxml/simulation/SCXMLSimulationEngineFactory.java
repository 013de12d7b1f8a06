/*
 * Plugs SCXML engine creation into the default simulation engine factory, so each statechart
 * passed in gets its own new SCXMLSimulationEngine.
 */
package com.syvilia.sct.domain.scxml.simulation;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.DefaultSimulationEngineFactory;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates SCXML simulation engines.
 */
public class SCXMLSimulationEngineFactory extends DefaultSimulationEngineFactory implements ISimulationEngineFactory {

	/**
	 * Builds the engine straight from the statechart; the declared CoreException is never thrown
	 * by this body itself.
	 */
	protected ISimulationEngine createController(Statechart statechart)
			throws CoreException {
		return new SCXMLSimulationEngine(statechart);
	}

}
