/*
 * Guice module that sets up statechart simulation for the C domain. Each binding method names the
 * C-specific class used for type values, type semantics, slot initial values, expression and
 * execution-model interpretation, slot resolution, type inference, value semantics and the
 * built-in type context. getTypeSystem supplies the C type system. SimulationModuleProvider layers
 * this module over the C runtime module.
 */
package com.syvilia.sct.domain.c.ui.simulation;

import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.base.ValueSemantics;
import com.syvilia.base.expressions.interpreter.context.BuiltInTypeContextInitializer;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotInitialValueProvider;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.domain.c.runtime.exec.CBuiltInTypeContextInitializer;
import com.syvilia.sct.domain.c.runtime.exec.CDomainExecutionSlotInitialValueProvider;
import com.syvilia.sct.domain.c.runtime.exec.CDomainSexecInterpreter;
import com.syvilia.sct.domain.c.runtime.exec.CDomainTypeSemantics;
import com.syvilia.sct.domain.c.runtime.exec.CDomainValueSemantics;
import com.syvilia.sct.domain.c.runtime.exec.CExecutionSlotResolver;
import com.syvilia.sct.domain.c.runtime.exec.CStatementInterpreter;
import com.syvilia.sct.domain.generic.simulation.GenericSimulationModule;
import com.syvilia.sct.domain.c.runtime.inferrer.CTypeInferrer;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.generator.c.typesystem.CTypeValueProvider;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;

public class CSimulationModule extends GenericSimulationModule {

	public Class<? extends ITypeValueProvider> bindITypeValueProvider() {
		return CTypeValueProvider.class;
	}

	public Class<? extends ITypeSemantics> bindITypeSemantics() {
		return CDomainTypeSemantics.class;
	}

	public Class<? extends IExecutionSlotInitialValueProvider> bindIExecutionSlotInitialValueProvider() {
		return CDomainExecutionSlotInitialValueProvider.class;
	}

	@Override
	public Class<? extends IExpressionInterpreter> bindIExpressionInterpreter() {
		return CStatementInterpreter.class;
	}

	@Override
	protected ITypeSystem getTypeSystem() {
		// Every call returns the same C type system instance rather than a new one.
		return CTypeSystem.getInstance();
	}

	@Override
	public Class<? extends IExecutionSlotResolver> bindIExecutionSlotResolver() {
		return CExecutionSlotResolver.class;
	}

	@Override
	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		return CTypeInferrer.class;
	}

	@Override
	public Class<? extends SexecInterpreter> bindSexecInterpreter() {
		// The execution-model interpreter and the expression interpreter bound above are chosen
		// separately, so replacing one leaves the other as it is.
		return CDomainSexecInterpreter.class;
	}

	@Override
	public Class<? extends ValueSemantics> bindValueSemantics() {
		return CDomainValueSemantics.class;
	}

	@Override
	public Class<? extends BuiltInTypeContextInitializer> bindBuiltInTypeContextInitializer() {
		// Binding this next to the C type system means the built-in types and the type system both
		// come from the C domain.
		return CBuiltInTypeContextInitializer.class;
	}
}
