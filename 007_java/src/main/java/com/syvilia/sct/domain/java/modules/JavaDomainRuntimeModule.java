/*
 * Guice module that adapts the STextRuntimeModule setup to the Java domain by overriding its
 * bindings: domain id, context predicates, validator, type inferrer, type system, scope provider,
 * import URI provider and package import mappers. Each override swaps the default for a
 * Java-specific class or instance, so the inferrer and type system used by the domain are
 * JavaTypeSystemInferrer and the shared JavaTypeSystem.
 */
package com.syvilia.sct.domain.java.modules;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.PackageImport2URIMultiMapper;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.java.inferrer.JavaTypeSystemInferrer;
import com.syvilia.sct.domain.java.resource.JavaPackageImport2URIMapper;
import com.syvilia.sct.domain.java.scoping.JavaContextPredicateProvider;
import com.syvilia.sct.domain.java.scoping.JavaImportUriProvider;
import com.syvilia.sct.domain.java.scoping.JavaScopeProvider;
import com.syvilia.sct.domain.java.typesystem.JavaTypeSystem;
import com.syvilia.sct.domain.java.validation.JavaDomainValidator;
import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.model.stext.scoping.ContextPredicateProvider;
import com.syvilia.sct.model.stext.scoping.ImportUriProvider;
import com.syvilia.sct.model.stext.validation.STextValidator;

import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.service.SingletonBinding;

public class JavaDomainRuntimeModule extends STextRuntimeModule {

	@Override
	public void configureIPackageImport2URIMapper(Binder binder) {
		// Java types become importable by adding JavaPackageImport2URIMapper to the set named
		// "MULTI_MAPPINGS", while the mapper interface itself is bound to
		// PackageImport2URIMultiMapper further down.
		Multibinder<IPackageImport2URIMapper> setBinder = Multibinder
				.newSetBinder(binder, IPackageImport2URIMapper.class,
						Names.named("MULTI_MAPPINGS"));
		setBinder.addBinding().to(JavaPackageImport2URIMapper.class);
	}

	@Override
	public void configureDomainId(Binder binder) {
		binder.bind(String.class).annotatedWith(Names.named("domainID"))
				.toInstance("com.syvilia.domain.java");
	}

	@Override
	public Class<? extends ContextPredicateProvider> bindContextPredicateProvider() {
		return JavaContextPredicateProvider.class;
	}
	
	/**
	 * The eager singleton binding makes the injector build the one JavaDomainValidator as soon as
	 * it is created instead of on first use.
	 */
	@SingletonBinding(eager=true)
	@Override
	public Class<? extends STextValidator> bindSTextValidator() {
		return JavaDomainValidator.class;
	}
	
	@Override
	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		return (Class<? extends ITypeSystemInferrer>) (Class<?>) JavaTypeSystemInferrer.class;
	}
	
	@Override
	public void configureITypeSystem(Binder binder) {
		// A single existing instance is bound, so every injected ITypeSystem, the inferrer's
		// included, is that same object.
		binder.bind(ITypeSystem.class).toInstance(JavaTypeSystem.getInstance());
	}
	
	@Override
	public Class<? extends IPackageImport2URIMapper> bindIPackageImport2URIMapper() {
		return PackageImport2URIMultiMapper.class;
	}
	@Override
	public Class<? extends IScopeProvider> bindIScopeProvider() {
		return (Class<? extends IScopeProvider>) (Class<?>) JavaScopeProvider.class;
	}
	@Override
	public Class<? extends ImportUriProvider> bindImportUriProvider() {
		return JavaImportUriProvider.class;
	}
	
}
