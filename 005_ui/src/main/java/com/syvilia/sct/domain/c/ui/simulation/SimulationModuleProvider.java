/*
 * Builds the C-domain simulation module. The shared-state bindings override CSimulationModule, and
 * that result then overrides CSTextRuntimeModule, so simulation bindings win over runtime ones.
 * The options are ignored.
 */
package com.syvilia.sct.domain.c.ui.simulation;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.c.runtime.CSTextRuntimeModule;
import com.syvilia.sct.domain.extension.IModuleProvider;

import org.eclipse.xtext.ui.shared.SharedStateModule;

public class SimulationModuleProvider implements IModuleProvider {

	@Override
	public Module getModule(String... options)
			throws IllegalArgumentException {
		Module mod = Modules.override(new CSimulationModule()).with(
				new SharedStateModule());
		mod = Modules.override(new CSTextRuntimeModule()).with(mod);
		return mod;
	}

}
