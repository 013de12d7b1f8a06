package com.syvilia.sct.domain.generic.simulation;

import org.eclipse.xtext.service.AbstractGenericModule;
import org.eclipse.xtext.service.SingletonBinding;

import com.google.inject.Binder;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.ValueSemantics;
import com.syvilia.base.expressions.interpreter.context.BuiltInTypeContextInitializer;
import com.syvilia.base.expressions.interpreter.context.DefaultExecutionSlotResolver;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.expressions.interpreter.scheduling.DefaultTimeTaskScheduler;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;
import com.syvilia.sct.simulation.core.sexec.container.ComplexTypeAwareContextInitializer;
import com.syvilia.sct.simulation.core.sexec.container.DefaultSimulationEngineFactory;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;
import com.syvilia.sct.simulation.core.sexec.interpreter.StextExpressionInterpreter;

/**
 * The simulation of statecharts with the plain SText language: the interpreter of execution flows,
 * the expression interpreter, the slots of the execution context (made, resolved, read and written),
 * the time task scheduler (one per injector) and the factory of simulation engines. Domains subclass
 * it and override single bindings (e.g. their type system with {@link #getTypeSystem()}).
 */
public class GenericSimulationModule extends AbstractGenericModule {

	@Override
	public void configure(Binder binder) {
		// AbstractGenericModule binds each bind* method's result by reflection, so a subclass
		// replaces a binding by overriding its method.
		super.configure(binder);
		// One type system object for all injections from this module.
		binder.bind(ITypeSystem.class).toInstance(getTypeSystem());
		// A linked binding: IInterpreter follows whatever SexecInterpreter is bound to by
		// bindSexecInterpreter.
		binder.bind(IInterpreter.class).to(SexecInterpreter.class);
	}

	protected ITypeSystem getTypeSystem() {
		return GenericTypeSystem.getInstance();
	}

	/**
	 * SexecInterpreter is bound to itself so that a subclass can return its own class, which
	 * IInterpreter then gets too.
	 */
	public Class<? extends SexecInterpreter> bindSexecInterpreter() {
		return SexecInterpreter.class;
	}

	public Class<? extends IExpressionInterpreter> bindIExpressionInterpreter() {
		return StextExpressionInterpreter.class;
	}

	public Class<? extends IExecutionSlotResolver> bindIExecutionSlotResolver() {
		return DefaultExecutionSlotResolver.class;
	}

	public Class<? extends IExecutionContextInitializer> bindIExecutionContextInitializer() {
		return ComplexTypeAwareContextInitializer.class;
	}

	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		return STextTypeInferrer.class;
	}

	/**
	 * Bound to itself so that a subclass can swap in its own value semantics.
	 */
	public Class<? extends ValueSemantics> bindValueSemantics() {
		return ValueSemantics.class;
	}

	public Class<? extends BuiltInTypeContextInitializer> bindBuiltInTypeContextInitializer() {
		return BuiltInTypeContextInitializer.class;
	}

	/**
	 * One scheduler per injector: the engine and the instances of the statecharts it runs share it.
	 */
	@SingletonBinding
	public Class<? extends ITimeTaskScheduler> bindITimeTaskScheduler() {
		return DefaultTimeTaskScheduler.class;
	}

	public Class<? extends ISimulationEngineFactory> bindISimulationEngineFactory() {
		return DefaultSimulationEngineFactory.class;
	}
}
