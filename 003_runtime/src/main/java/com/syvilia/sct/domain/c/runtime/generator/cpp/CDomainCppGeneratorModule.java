/*
 * Guice module that configures the C-domain C++ generator. It keeps the bindings of the abstract
 * C-domain module, adds contributions to two set bindings, and names the implementation classes
 * for the type system access, expression code, value provider, type inferrer and event naming.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.domain.c.runtime.generator.AbstractCDomainGeneratorModule;
import com.syvilia.sct.domain.c.runtime.generator.CDomainIncludeProvider;
import com.syvilia.sct.domain.c.runtime.inferrer.CTypeInferrer;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderIncludeUriMapper;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.generator.c.typesystem.CTypeValueProvider;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.core.execution.IGeneratorEntryModuleExtension;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.generator.cpp.eventdriven.EventNaming;

public class CDomainCppGeneratorModule extends AbstractCDomainGeneratorModule
		implements IGeneratorEntryModuleExtension {

	@Override
	public void configure(Binder binder) {
		// Runs first so the inherited bindings are in place before the set contributions are
		// added.
		super.configure(binder);

		// A named set binding: the C header mapper is one member of the set qualified by
		// "MULTI_MAPPINGS", and other modules can contribute further mappers to the same set.
		Multibinder<IPackageImport2URIMapper> multi = Multibinder.newSetBinder(binder, IPackageImport2URIMapper.class,
				Names.named("MULTI_MAPPINGS"));
		multi.addBinding().to(CHeaderIncludeUriMapper.class);

		// Adds the C-domain include provider to the unqualified set of include providers.
		Multibinder<IncludeProvider> includeProvideBinder = Multibinder.newSetBinder(binder, IncludeProvider.class);
		includeProvideBinder.addBinding().to(CDomainIncludeProvider.class);

	}

	/**
	 * Supplies the shared C type system instance rather than creating a new one.
	 */
	protected ITypeSystem getTypeSystem() {
		return CTypeSystem.getInstance();
	}

	public Class<? extends ICodegenTypeSystemAccess> bindICodegenTypeSystemAccess() {
		// The cast through raw Class compiles whatever the declared hierarchy is, and no generic
		// check happens at runtime.
		return (Class<? extends ICodegenTypeSystemAccess>) (Class) CppDomainCTypeSystemAccess.class;
	}

	/**
	 * Selects the C-domain expression generator, so its array-index, pointer and float-suffix
	 * rendering applies.
	 */
	public Class<? extends CppExpressionsGenerator> bindExpressionCode() {
		return CDomainCppExpressionCode.class;
	}

	public Class<? extends ITypeValueProvider> bindITypeValueProvider() {
		return CTypeValueProvider.class;
	}
	
	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		// The same raw-class cast as above, used for the C type inferrer.
		return (Class<? extends ITypeSystemInferrer>) (Class) CTypeInferrer.class;
	}
	
	/**
	 * Binds the base event naming class to itself.
	 */
	public Class<? extends EventNaming> bindEventNaming() {
		return EventNaming.class;
	}

}
