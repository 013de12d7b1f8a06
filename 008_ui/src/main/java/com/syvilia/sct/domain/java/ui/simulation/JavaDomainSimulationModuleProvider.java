/*
 * Builds the Guice module for Java-domain simulation by taking the generic simulation module and
 * overriding selected bindings. Type values, the type system, execution context setup, expression
 * interpretation and statechart execution are switched to Java-specific classes. Static and
 * instance operation executors are also contributed to a set binding.
 */
package com.syvilia.sct.domain.java.ui.simulation;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.util.Modules;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.IOperationExecutor;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.domain.generic.simulation.SimulationModuleProvider;
import com.syvilia.sct.domain.java.typesystem.JavaTypeSystem;
import com.syvilia.sct.domain.java.typesystem.JavaTypeValueProvider;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;

public class JavaDomainSimulationModuleProvider extends SimulationModuleProvider {

	@Override
	public Module getModule(String... options) {
		// Modules.override replaces only the keys bound in the anonymous module. Every other
		// binding from super.getModule(options) stays in force.
		return Modules.override(super.getModule(options)).with(new Module() {
			
			@Override
			public void configure(Binder binder) {
				binder.bind(ITypeValueProvider.class).to(JavaTypeValueProvider.class);
				
				// A Multibinder collects implementations into an injectable
				// Set<IOperationExecutor>, so both executors are offered rather than one replacing
				// the other.
				Multibinder<IOperationExecutor> mockupBinder = Multibinder.newSetBinder(binder, IOperationExecutor.class);
				mockupBinder.addBinding().to(StaticOperationExecutor.class);
				mockupBinder.addBinding().to(InstanceOperationExecutor.class);
				
				// The type system is bound to the shared instance from getInstance, so Guice never
				// constructs its own copy.
				binder.bind(ITypeSystem.class).toInstance(JavaTypeSystem.getInstance());
				binder.bind(IExecutionContextInitializer.class).to(JavaDomainExecutionContextInitializer.class);
				binder.bind(IExpressionInterpreter.class).to(JavaDomainExpressionInterpreter.class);
				// JavaDomainSexecInterpreter is annotated @Singleton, so each injector hands out
				// one shared interpreter for every SexecInterpreter request.
				binder.bind(SexecInterpreter.class).to(JavaDomainSexecInterpreter.class);
			}
		});
	}

}
