/*
 * Sets up the Guice bindings that run the Angular TypeScript generator for one generator entry.
 * NgGenerator drives generation, and the TypeScript implementations supply types and names.
 * Because the naming service is a singleton, the per-flow initialization that NgGenerator performs
 * is seen by every component of this injector.
 */
package com.syvilia.sct.generator.angular2;

import com.google.inject.Binder;
import com.google.inject.Scopes;
import com.syvilia.sct.generator.typescript.TypescriptExpressionsGenerator;
import com.syvilia.sct.generator.typescript.TypescriptNamingService;
import com.syvilia.sct.generator.typescript.eventqueue.EventQueueExpressionCode;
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

public class NgTypescriptGeneratorModule implements IGeneratorModule {

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		binder.bind(IExecutionFlowGenerator.class).to(NgGenerator.class);
		binder.bind(ICodegenTypeSystemAccess.class).to(TypescriptTypeSystemAccess.class);
		binder.bind(INamingService.class).to(TypescriptNamingService.class).in(Scopes.SINGLETON);
		// The current entry is bound as an instance, so components can inject GeneratorEntry
		// directly.
		binder.bind(GeneratorEntry.class).toInstance(entry);
		binder.bind(ITypeSystemInferrer.class).to(STextTypeInferrer.class);
		binder.bind(IQualifiedNameProvider.class).to(StextNameProvider.class);
		// Any injection of the plain expressions generator, including the one in FlowCode,
		// receives EventQueueExpressionCode.
		binder.bind(TypescriptExpressionsGenerator.class).to(EventQueueExpressionCode.class);
	}

}
