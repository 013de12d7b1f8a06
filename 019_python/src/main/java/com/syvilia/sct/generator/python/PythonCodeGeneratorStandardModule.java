/*
 * Declares the standard Python generator's Guice bindings for one entry: flow configuration,
 * sequencer, the generator itself, type system access, naming, include provider and lifecycle code
 * fragments. The entry is bound as an instance, so classes injected during this run receive it.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Binder;
import com.garvolio.create.base.generator.core.codepattern.TypeSystemAccessExpressionCode;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.extensions.CoreFlowConfiguration;
import com.syvilia.sct.generator.core.submodules.lifecycle.TraceCode;
import com.syvilia.sct.generator.core.templates.ExpressionsGenerator;
import com.syvilia.sct.generator.core.templates.TraceCodeGenerator;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.python.naming.PythonNamingService;
import com.syvilia.sct.generator.python.submodules.EventCode;
import com.syvilia.sct.generator.python.submodules.InitializedCheckCode;
import com.syvilia.sct.generator.python.types.PythonTypeSystemAccess;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sexec.transformation.ModelSequencer;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class PythonCodeGeneratorStandardModule implements IGeneratorModule{

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		binder.bind(IFlowConfiguration.class).to(CoreFlowConfiguration.class);
		binder.bind(IModelSequencer.class).to(ModelSequencer.class);
		
		binder.bind(GeneratorEntry.class).toInstance(entry);
		binder.bind(IExecutionFlowGenerator.class).to(PythonGenerator.class);
		// Linked bindings chain here: a request for the base-layer type system access resolves to
		// the Python-module interface, which in turn resolves to PythonTypeSystemAccess, so both
		// interfaces yield that implementation class.
		binder.bind(com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess.class).to(ICodegenTypeSystemAccess.class);
		binder.bind(ICodegenTypeSystemAccess.class).to(PythonTypeSystemAccess.class);
		
		binder.bind(INamingService.class).to(PythonNamingService.class);
		
		// Injecting PythonIncludeProvider yields the statechart-specific subclass, not the
		// empty-import base class.
		binder.bind(PythonIncludeProvider.class).to(PythonStatechartIncludeProvider.class);
		
		binder.bind(com.syvilia.sct.generator.core.submodules.lifecycle.EventCode.class).to(EventCode.class);
		binder.bind(TraceCode.class).to(TraceCodeGenerator.class);
		// Same chaining for expressions: TypeSystemAccessExpressionCode resolves through
		// ExpressionsGenerator to PythonExpressionsGenerator.
		binder.bind(TypeSystemAccessExpressionCode.class).to(ExpressionsGenerator.class);
		binder.bind(ExpressionsGenerator.class).to(PythonExpressionsGenerator.class);
		binder.bind(com.syvilia.sct.generator.core.submodules.lifecycle.InitializedCheckCode.class).to(InitializedCheckCode.class);
	}
}
