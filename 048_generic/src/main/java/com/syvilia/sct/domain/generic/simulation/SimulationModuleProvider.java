package com.syvilia.sct.domain.generic.simulation;

import org.eclipse.xtext.ui.shared.SharedStateModule;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.base.types.typesystem.GenericTypeValueProvider;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.model.stext.STextRuntimeModule;

/**
 * A domain's module for the feature {@value #SIMULATION_FEATURE}: the simulation of its statecharts.
 * Here that of the plain SText language: the language's runtime module with the values of the
 * generic type system, overridden by the {@link GenericSimulationModule} and the workbench's shared
 * state. A simulation makes an injector of its own from it (with the bindings of its launch), so that
 * what is bound once per injector (the interpreter of a domain, the scheduler) belongs to it.
 */
public class SimulationModuleProvider implements IModuleProvider {

	public static final String SIMULATION_FEATURE = "com.syvilia.sct.simulation";

	@Override
	public Module getModule(String... options) {
		// The shared state replaces the simulation module's bindings for the same keys.
		Module simulation = Modules.override(getSimulationModule()).with(new SharedStateModule());
		// Order of precedence: language runtime, then simulation, then shared state. The
		// simulation's bindings, e.g. the type inferrer, win over the runtime module's.
		return Modules.override(getLanguageRuntimeModule()).with(simulation);
	}

	protected Module getSimulationModule() {
		return new GenericSimulationModule();
	}

	protected Module getLanguageRuntimeModule() {
		// Generic type values replace whatever ITypeValueProvider STextRuntimeModule binds.
		return Modules.override(new STextRuntimeModule())
				.with(binder -> binder.bind(ITypeValueProvider.class).to(GenericTypeValueProvider.class));
	}
}
