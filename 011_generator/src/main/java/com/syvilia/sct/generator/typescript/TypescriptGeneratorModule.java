/*
 * Sets up the Guice bindings for TypeScript generation from one generator entry. The useEventQueue
 * feature flag decides which expression generator and flow generator are used. When the flag is
 * false, the plain TypescriptGenerator is bound. When it is true, EventQueueExpressionCode
 * replaces the expression generator, and the useAngular flag then chooses between NgGenerator and
 * EventQueueTypescriptGenerator. The type system, naming service, entry, inferrer, name provider,
 * sequencer and behavior mapping bindings are made the same way whichever branch is taken.
 */
package com.syvilia.sct.generator.typescript;

import com.google.inject.Binder;
import com.google.inject.Scopes;
import com.syvilia.sct.generator.angular2.NgGenerator;
import com.syvilia.sct.generator.typescript.eventqueue.EventQueueExpressionCode;
import com.syvilia.sct.generator.typescript.eventqueue.EventQueueTypescriptGenerator;
import com.syvilia.sct.generator.typescript.types.TypescriptTypeSystemAccess;

import org.eclipse.xtext.naming.IQualifiedNameProvider;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sexec.transformation.BehaviorMapping;
import com.syvilia.sct.model.sexec.transformation.ModelSequencer;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;
import com.syvilia.sct.model.stext.naming.StextNameProvider;

public class TypescriptGeneratorModule implements IGeneratorModule {

	public void configure(GeneratorEntry entry, Binder binder) {
	
		// Both flags are read from the "GeneratorFeatures" feature of the entry.
		FeatureParameterValue useEventQueueValue = entry.getFeatureParameterValue("GeneratorFeatures", "useEventQueue");
			
		if (useEventQueueValue.getBooleanValue()) {
			// Templates that ask for TypescriptExpressionsGenerator then get the event queue
			// rendering, where event checks and values read from this.eventQueue.head.
			binder.bind(TypescriptExpressionsGenerator.class).to(EventQueueExpressionCode.class);
			FeatureParameterValue useAngularValue = entry.getFeatureParameterValue("GeneratorFeatures", "useAngular");	
			// A missing useAngular parameter is treated like false and selects the plain event
			// queue generator.
			if (useAngularValue != null) {
				if (entry.getFeatureParameterValue("GeneratorFeatures", "useAngular").getBooleanValue()) {
					binder.bind(IExecutionFlowGenerator.class).to(NgGenerator.class);
				} else {
					binder.bind(IExecutionFlowGenerator.class).to(EventQueueTypescriptGenerator.class);
				}
			} else {
				binder.bind(IExecutionFlowGenerator.class).to(EventQueueTypescriptGenerator.class);
			}
		} else {
			binder.bind(IExecutionFlowGenerator.class).to(TypescriptGenerator.class);
		}
		
		binder.bind(ICodegenTypeSystemAccess.class).to(TypescriptTypeSystemAccess.class);
		// With singleton scope, the generator that calls initializeNamingService and the templates
		// that later ask for names share one instance within this injector.
		binder.bind(INamingService.class).to(TypescriptNamingService.class).in(Scopes.SINGLETON);
		
		// Makes the current entry injectable into generators and templates without passing it
		// through every call.
		binder.bind(GeneratorEntry.class).toInstance(entry);
		binder.bind(ITypeSystemInferrer.class).to(STextTypeInferrer.class);
		binder.bind(ITypeSystemInferrer.class).to(STextTypeInferrer.class);
		binder.bind(IQualifiedNameProvider.class).to(StextNameProvider.class);
		
		binder.bind(IModelSequencer.class).to(ModelSequencer.class);
		// An untargeted binding that registers BehaviorMapping with the injector under its own
		// type.
		binder.bind(BehaviorMapping.class);
		
	}

}
