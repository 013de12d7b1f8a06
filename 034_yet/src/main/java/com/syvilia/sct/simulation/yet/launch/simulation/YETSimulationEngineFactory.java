/*
 * Makes the default factory create a new YETSimulationEngine for every statechart, leaving the
 * rest of engine creation to DefaultSimulationEngineFactory.
 */
package com.syvilia.sct.simulation.yet.launch.simulation;

import org.eclipse.core.runtime.CoreException;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.DefaultSimulationEngineFactory;

public class YETSimulationEngineFactory extends DefaultSimulationEngineFactory {

	@Override
	protected ISimulationEngine createController(Statechart statechart) throws CoreException {
		return new YETSimulationEngine();
	}

}
