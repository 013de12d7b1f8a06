package com.syvilia.sct.generator.c;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.garvolio.create.base.generator.core.codepattern.TypeSystemAccessExpressionCode;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.c.types.CTypeSystemAccess;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.extensions.CoreFlowConfiguration;
import com.syvilia.sct.generator.core.extensions.GeneratorExtensions;
import com.syvilia.sct.generator.core.templates.ExpressionsGenerator;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.extensions.SexecTypeSemantics;
import com.syvilia.sct.model.sexec.naming.DefaultNamingService;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.naming.StextNameProvider;

import org.eclipse.xtext.naming.IQualifiedNameProvider;

/**
 * The C code generator, create::c: {@link CGenerator} with the C names, types and expressions.
 */
public class CCodeGeneratorModule implements IGeneratorModule {

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		// The bindings are installed through an adapter module built from configureStandard, so a
		// subclass can change them by overriding getModule or configureStandard.
		binder.install(getModule(entry));
	}

	protected Module getModule(GeneratorEntry entry) {
		return moduleAdapter(this::configureStandard, entry);
	}

	protected void configureStandard(GeneratorEntry entry, Binder binder) {
		binder.bind(GeneratorEntry.class).toInstance(entry);
		binder.bind(IFlowConfiguration.class).to(CoreFlowConfiguration.class);
		binder.bind(IExecutionFlowGenerator.class).to(CGenerator.class);
		binder.bind(ICodegenTypeSystemAccess.class).to(CTypeSystemAccess.class);
		binder.bind(ITypeSemantics.class).to(SexecTypeSemantics.class);
		binder.bind(Literals.class).to(CLiterals.class);
		// One naming service per injector, so the instance that CGenerator initializes for a flow
		// is the one the other injected users see.
		binder.bind(INamingService.class).to(DefaultNamingService.class).in(Singleton.class);
		binder.bind(IQualifiedNameProvider.class).to(StextNameProvider.class);
		// A linked chain: asking for TypeSystemAccessExpressionCode or ExpressionsGenerator both
		// yield a CExpressionsGenerator.
		binder.bind(TypeSystemAccessExpressionCode.class).to(ExpressionsGenerator.class);
		binder.bind(ExpressionsGenerator.class).to(CExpressionsGenerator.class);
		// Declares the set even when nothing is added, so injecting a Set of IncludeProvider gives
		// an empty set rather than failing.
		Multibinder.newSetBinder(binder, IncludeProvider.class);
	}

	protected Module moduleAdapter(IGeneratorModule module, GeneratorEntry entry) {
		return new GeneratorExtensions.GeneratorModuleAdapter(module, entry);
	}
}
