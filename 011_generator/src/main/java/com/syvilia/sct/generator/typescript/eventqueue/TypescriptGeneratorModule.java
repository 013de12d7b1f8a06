/*
 * Sets up Guice bindings that always select event queue TypeScript generation, without reading any
 * feature flag. Both the flow generator and the expression generator are bound to their event
 * queue classes. The naming service is a single TypescriptNamingService per injector, and the
 * given entry is bound as an instance. Unlike the module in the parent package, this one binds no
 * model sequencer and no behavior mapping.
 */
package com.syvilia.sct.generator.typescript.eventqueue;

import com.google.inject.Binder;
import com.google.inject.Scopes;
import com.syvilia.sct.generator.typescript.TypescriptExpressionsGenerator;
import com.syvilia.sct.generator.typescript.TypescriptNamingService;
import com.syvilia.sct.generator.typescript.types.TypescriptTypeSystemAccess;

import org.eclipse.xtext.naming.IQualifiedNameProvider;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;
import com.syvilia.sct.model.stext.naming.StextNameProvider;

public class TypescriptGeneratorModule implements IGeneratorModule {

	public void configure(GeneratorEntry entry, Binder binder) {
		
		binder.bind(IExecutionFlowGenerator.class).to(EventQueueTypescriptGenerator.class);


		binder.bind(ICodegenTypeSystemAccess.class).to(TypescriptTypeSystemAccess.class);

		// Singleton scope means the generator that initializes the naming service and the
		// templates that use it share the same instance.
		binder.bind(INamingService.class).to(TypescriptNamingService.class).in(Scopes.SINGLETON);
		
		binder.bind(GeneratorEntry.class).toInstance(entry);
		binder.bind(ITypeSystemInferrer.class).to(STextTypeInferrer.class);
		binder.bind(IQualifiedNameProvider.class).to(StextNameProvider.class);
		
		// Templates that inject TypescriptExpressionsGenerator get the rendering that reads events
		// from the queue head.
		binder.bind(TypescriptExpressionsGenerator.class).to(EventQueueExpressionCode.class);

	}

}
