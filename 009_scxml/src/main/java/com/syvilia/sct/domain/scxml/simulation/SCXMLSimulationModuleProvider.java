/*
 * Builds the Guice module for SCXML simulation by stacking three layers: a generic simulation
 * module set up with the SCXML engine factory, the default time task scheduler and the SCXML slot
 * resolver, then the SCXML runtime module, then the SCXML generator module. Modules.override lets
 * each later layer replace matching bindings from the layers beneath it, so generator bindings
 * take precedence over runtime ones, and runtime bindings over generic ones.
 */
package com.syvilia.sct.domain.scxml.simulation;

import com.google.inject.Binder;
import com.google.inject.util.Modules;
import com.google.inject.util.Providers;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.expressions.interpreter.scheduling.DefaultTimeTaskScheduler;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.domain.generic.simulation.GenericSimulationModule;
import com.syvilia.sct.domain.scxml.modules.SCXMLRuntimeModule;
import com.syvilia.sct.generator.scxml.SCXMLGeneratorModule;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Binds the dependencies of the SCXML simulation. This module is created by
 * overriding the {@link GenericSimulationModule} with the {@link SCXMLRuntimeModule}
 * and the {@link SCXMLGeneratorModule}.
 */
public class SCXMLSimulationModuleProvider implements IModuleProvider {

	public com.google.inject.Module getModule(String... options) throws IllegalArgumentException {
		return Modules.override(
				Modules.override(
						SCXMLSimulationModule()
						).with(new SCXMLRuntimeModule())
				).with(new SCXMLGeneratorModule() {
			// The empty body means this generator layer adds no bindings through
			// bindFileSystemAccess.
			protected void bindFileSystemAccess(Binder binder) {}
		});
	}
	

	protected GenericSimulationModule SCXMLSimulationModule() {
		return new GenericSimulationModule () {
			// Statechart simulations built by this injector then get their engines from
			// SCXMLSimulationEngineFactory.
			public Class<? extends ISimulationEngineFactory> bindISimulationEngineFactory() {
				return SCXMLSimulationEngineFactory.class;
			}
			public Class<? extends ITimeTaskScheduler> bindITimeTaskScheduler() {
				return DefaultTimeTaskScheduler.class;
			}
			@Override
			public Class<? extends IExecutionSlotResolver> bindIExecutionSlotResolver() {
				return SCXMLExecutionSlotResolver.class;
			}
			@Override
			public void configure(Binder binder){
				// The generic bindings are configured first, and the launch delegate binding is
				// added on top of them.
				super.configure(binder);
				// Any launch configuration delegate requested from this binding resolves to null
				// rather than to an instance.
				binder.bind(ILaunchConfigurationDelegate.class).toProvider(Providers.of(null));
			}
		};
		
	}

}
