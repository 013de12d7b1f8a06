package com.syvilia.sct.model.stext;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.syvilia.base.expressions.conversion.ExpressionsValueConverterService;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.libraries.TypeLibraryRegistry;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.PackageImport2URIMultiMapper;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;
import com.syvilia.sct.model.stext.naming.StextNameProvider;
import com.syvilia.sct.model.stext.resource.SCTResourceDescriptionStrategy;
import com.syvilia.sct.model.stext.scoping.ContextPredicateProvider;
import com.syvilia.sct.model.stext.scoping.ImportUriProvider;
import com.syvilia.sct.model.stext.scoping.STextLibraryGlobalScopeProvider;
import com.syvilia.sct.model.stext.scoping.STextScopeProvider;
import com.syvilia.sct.model.stext.scoping.StextDefaultTypeLibraries;
import com.syvilia.sct.model.stext.scoping.StextImportAwareScopeProvider;
import com.syvilia.sct.model.stext.serializer.STextContextFinder;
import com.syvilia.sct.model.stext.serializer.STextTransientValueService;
import com.syvilia.sct.model.stext.validation.STextNamesAreUniqueValidationHelper;
import com.syvilia.sct.types.lib.StatechartLibrary;

import org.eclipse.xtext.conversion.IValueConverterService;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.resource.IDefaultResourceDescriptionStrategy;
import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider;
import org.eclipse.xtext.serializer.sequencer.IContextFinder;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;

/**
 * The SText language's Guice bindings: the generated ones (among them the hand-written
 * serializer.STextSemanticSequencer and validation.STextValidator) and those of statecharts: naming,
 * scoping (local, imports, type libraries), the type system and its inferrer, package imports and
 * the name check. Domains extend this module and override single bindings.
 */
public class STextRuntimeModule extends AbstractSTextRuntimeModule {

	/**
	 * SText literals are converted by the expression language's converter service.
	 */
	@Override
	public Class<? extends IValueConverterService> bindIValueConverterService() {
		return ExpressionsValueConverterService.class;
	}

	public Class<? extends ITransientValueService> bindSerializerTransientValueService() {
		return STextTransientValueService.class;
	}

	public Class<? extends IContextFinder> bindIContextFinder() {
		return STextContextFinder.class;
	}

	@Override
	public Class<? extends IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return StextNameProvider.class;
	}

	public Class<? extends IDefaultResourceDescriptionStrategy> bindIDefaultResourceDescriptionStrategy() {
		return SCTResourceDescriptionStrategy.class;
	}

	@Override
	public Class<? extends IScopeProvider> bindIScopeProvider() {
		return STextScopeProvider.class;
	}

	@Override
	public void configureIScopeProviderDelegate(Binder binder) {
		// Names not found by the local scope provider are looked up through imports by this
		// delegate.
		binder.bind(IScopeProvider.class).annotatedWith(Names.named(AbstractDeclarativeScopeProvider.NAMED_DELEGATE))
				.to(StextImportAwareScopeProvider.class);
	}

	@Override
	public Class<? extends IGlobalScopeProvider> bindIGlobalScopeProvider() {
		// The global scope adds the type libraries' declarations.
		return STextLibraryGlobalScopeProvider.class;
	}

	/**
	 * Binding a class to itself gives domain modules a binding they can override with a subclass.
	 */
	public Class<? extends ContextPredicateProvider> bindContextPredicateProvider() {
		return ContextPredicateProvider.class;
	}

	public Class<? extends ImportUriProvider> bindImportUriProvider() {
		return ImportUriProvider.class;
	}

	public Class<? extends StextDefaultTypeLibraries> bindDefaultTypeLibraries() {
		return StextDefaultTypeLibraries.class;
	}

	/**
	 * The type libraries of the language: the SText annotation types.
	 */
	public void configureTypeLibraryProviders(Binder binder) {
		// Registers the annotation library; domains bind further libraries the same way.
		TypeLibraryRegistry.bind(binder, StatechartAnnotations.Library.class);
	}

	public Class<? extends StatechartLibrary> bindStatechartLibrary() {
		return StatechartLibrary.class;
	}

	public void configureITypeSystem(Binder binder) {
		// One shared instance, the same one ModelSequencerTest binds.
		binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance());
	}

	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		return STextTypeInferrer.class;
	}

	/**
	 * Package imports are resolved by the mappers that domains add to the set named
	 * {@value PackageImport2URIMultiMapper#MULTI_MAPPINGS}; there are none here.
	 */
	public Class<? extends IPackageImport2URIMapper> bindIPackageImport2URIMapper() {
		// The multi mapper asks each mapper of the named set in turn.
		return PackageImport2URIMultiMapper.class;
	}

	public void configureIPackageImport2URIMapper(Binder binder) {
		// Declaring the empty set lets the named set be injected even when no domain adds a
		// mapper; otherwise Guice would report a missing binding.
		Multibinder.newSetBinder(binder, IPackageImport2URIMapper.class, Names.named(PackageImport2URIMultiMapper.MULTI_MAPPINGS));
	}

	/**
	 * A domain binds its id here as the String named "domainID". The language itself belongs to no
	 * domain, so nothing is bound: domain modules that bind the id elsewhere stay free to.
	 */
	public void configureDomainId(Binder binder) {
	}

	public Class<? extends STextNamesAreUniqueValidationHelper> bindSTextNamesAreUniqueValidationHelper() {
		return STextNamesAreUniqueValidationHelper.class;
	}
}
