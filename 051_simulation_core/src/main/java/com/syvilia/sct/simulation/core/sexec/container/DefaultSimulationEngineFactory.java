package com.syvilia.sct.simulation.core.sexec.container;

import org.eclipse.core.runtime.CoreException;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;

/**
 * Makes the engines that run a statechart's execution flow ({@link SexecSimulationEngine}). The
 * engine's members are injected by a child of the factory's injector that binds the statechart and
 * one execution context for the engine (unless the injector binds them itself), so subclasses may
 * create their engines with <code>new</code>.
 */
public class DefaultSimulationEngineFactory implements ISimulationEngineFactory {

	@Inject
	protected Injector injector;

	@Override
	public ISimulationEngine createSimulationEngine(Statechart statechart) throws CoreException {
		ISimulationEngine engine = createController(statechart);
		// Members are injected only after construction, so an engine's constructor must not use
		// them. Each call makes a new child injector, so each engine gets its own singleton
		// context.
		injector.createChildInjector(engineModule(statechart)).injectMembers(engine);
		return engine;
	}

	/**
	 * The engine for the statechart, its members not yet injected.
	 */
	protected ISimulationEngine createController(Statechart statechart) throws CoreException {
		return new SexecSimulationEngine(statechart);
	}

	protected Module engineModule(Statechart statechart) {
		return binder -> {
			// The child must not bind what the parent already binds, or the bindings would clash.
			// In that case the engine gets the parent's statechart.
			if (injector.getExistingBinding(Key.get(Statechart.class)) == null) {
				binder.bind(Statechart.class).toInstance(statechart);
			}
			if (injector.getExistingBinding(Key.get(ExecutionContext.class)) == null) {
				// The scope is the child injector's, so everything it injects for this engine
				// shares one context, named after the statechart.
				binder.bind(ExecutionContext.class).toProvider(() -> {
					ExecutionContext context = SRuntimeFactory.eINSTANCE.createExecutionContext();
					context.setName(statechart.getName());
					context.setFqName(statechart.getName());
					return context;
				}).in(Scopes.SINGLETON);
			}
		};
	}
}
