/*
 * Guice module that sets up the statechart text language for the C domain on top of the base
 * runtime module. Under Xtext's module convention, its bind and configure methods are found by
 * reflection and take the place of the parent's bindings for scoping, validation, type inference,
 * naming, literals and type libraries. configure adds bindings that those methods do not cover:
 * named strings, the C-to-model transform, a placeholder generator entry, the C type validator and
 * a header-include URI mapper.
 */
package com.syvilia.sct.domain.c.runtime;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.libraries.TypeLibraryRegistry;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.PackageImport2URIMultiMapper;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.validation.TypeValidator;
import com.syvilia.sct.domain.c.runtime.exec.CDomainTypeSemantics;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderIncludeUriMapper;
import com.syvilia.sct.domain.c.runtime.resource.transform.ICToModelTrafo;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CToModelTrafo;
import com.syvilia.sct.domain.c.runtime.scoping.CDomainImportAwareScopeProvider;
import com.syvilia.sct.domain.c.runtime.scoping.CDomainScopeProvider;
import com.syvilia.sct.domain.c.runtime.validator.CSTextJavaValidator;
import com.syvilia.sct.domain.c.runtime.validator.ShortNamesAreUniqueValidationHelper;
import com.syvilia.sct.generator.c.concepts.CStatechartAnnotations;
import com.syvilia.sct.domain.c.runtime.generator.CShortNaming;
import com.syvilia.sct.domain.c.runtime.generator.CTreeNamingService;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.c.types.CTypeSystemAccess;
import com.syvilia.sct.domain.c.runtime.inferrer.CTypeInferrer;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.generator.c.typesystem.CTypeValidator;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.model.stext.scoping.ContextPredicateProvider;
import com.syvilia.sct.model.stext.scoping.StextDefaultTypeLibraries;
import com.syvilia.sct.model.stext.validation.STextValidator;

import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.service.SingletonBinding;
import org.eclipse.xtext.validation.INamesAreUniqueValidationHelper;

/**
 * Registers the classes which realise the STextRuntimeModule interface 
 */
public class CSTextRuntimeModule extends STextRuntimeModule {

	@Override
	public void configure(Binder binder){
		// Installs the bindings gathered from this module's and the parent's bind and configure
		// methods; the lines after it add further keys.
		super.configure(binder);
		// Any injection point asking for a String named "domainID" or "Separator" receives these
		// fixed values.
		binder.bind(String.class).annotatedWith(Names.named("domainID")).toInstance("com.syvilia.domain.c");
		binder.bind(String.class).annotatedWith(Names.named("Separator")).toInstance("_");
				
		binder.bind(ICToModelTrafo.class).to(CToModelTrafo.class);
		
		// One shared GeneratorEntryDummy instance is handed to every injection of GeneratorEntry.
		binder.bind(GeneratorEntry.class).toInstance(new GeneratorEntryDummy());
		
		binder.bind(TypeValidator.class).to(CTypeValidator.class);
		
		// The set is keyed by the name MULTI_MAPPINGS, so only injection points asking for that
		// named Set<IPackageImport2URIMapper> receive CHeaderIncludeUriMapper. Other modules can
		// add mappers to the same set through their own Multibinder.
		Multibinder<IPackageImport2URIMapper> setBinder = Multibinder.newSetBinder(binder,IPackageImport2URIMapper.class, Names.named("MULTI_MAPPINGS"));
 		setBinder.addBinding().to(CHeaderIncludeUriMapper.class);
       	
	}
	
	/**
	 * The name is the key under which Xtext's AbstractDeclarativeScopeProvider injects its
	 * delegate, so scoping it does not handle itself falls back to
	 * CDomainImportAwareScopeProvider.
	 */
	public void configureIScopeProviderDelegate(Binder binder) {
		binder.bind(IScopeProvider.class).annotatedWith(Names.named("org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider.delegate"))
			.to(CDomainImportAwareScopeProvider.class);
	}

	/**
	 * Casting through the raw Class type skips the generic check at compile time, so a type
	 * mismatch would surface only when the injector builds the binding.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class<? extends IScopeProvider> bindIScopeProvider() {
		return (Class<? extends IScopeProvider>) (Class) CDomainScopeProvider.class;
	}

	public Class<? extends ContextPredicateProvider> bindContextPredicateProvider() {
		return CDomainContextPredicateProvider.class;
	}
	
	/**
	 * eager=true makes the validator a singleton that is created as soon as the injector starts,
	 * not on first use.
	 */
	@SingletonBinding(eager=true)
	public Class<? extends STextValidator> bindSTextValidator() {
	return CSTextJavaValidator.class;
	}

	
	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		return CTypeInferrer.class;
	}

	public Class<? extends ITypeSemantics> bindITypeSemantics() {
		return CDomainTypeSemantics.class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class<? extends INamesAreUniqueValidationHelper> bindNamesAreUniqueValidationHelper() {
		return (Class<? extends INamesAreUniqueValidationHelper>) (Class) ShortNamesAreUniqueValidationHelper.class;
	}
	
	/**
	 * One naming service instance is shared by all injection points.
	 */
	@SingletonBinding
	public Class<? extends INamingService> bindNamingService() {
		return CTreeNamingService.class;
	}
	
	public Class<? extends ICodegenTypeSystemAccess> bindTypeSystem() {
		return CTypeSystemAccess.class;
	}
	
	
	public Class<? extends Literals> bindLiterals() {
		return CLiterals.class;
	}
	
	public Class<? extends Naming> bindNaming() {
		return CShortNaming.class;
	}
	
	/**
	 * The type system is bound to the instance returned by CTypeSystem.getInstance(), so Guice
	 * does not construct it.
	 */
	public void configureITypeSystem(Binder binder) {
		 binder.bind(ITypeSystem.class).toInstance(CTypeSystem.getInstance());
	 }
	
	public Class<? extends IPackageImport2URIMapper> bindIPackageImport2URIMapper() {
		return PackageImport2URIMultiMapper.class;
	}
	
	/**
	 * Registers the annotation library provider with the type library registry.
	 * CDomainDefaultTypeLibraries, bound below, adds the same library's URI to the defaults.
	 */
	public void configureCTypeLibraryProviders(Binder binder) {
		TypeLibraryRegistry.bind(binder,CStatechartAnnotations.Library.Provider.class);
	}
	
	public Class<? extends StextDefaultTypeLibraries> bindDefaultTypeLibraries() {
		return CDomainDefaultTypeLibraries.class;
	}
	
}
