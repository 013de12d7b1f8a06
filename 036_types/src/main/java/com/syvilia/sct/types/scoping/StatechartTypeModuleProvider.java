package com.syvilia.sct.types.scoping;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.PackageImport2URIMultiMapper;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.types.lib.StatechartLibrary;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;
import com.syvilia.sct.types.resource.StatechartTypesResource;

import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * The module that lets statecharts use other statecharts as types: the statechart library and the
 * statechart-to-type transformation, one of each per injector so that every statechart's type
 * description is made once; the imports of statecharts (import: "Valve.sct") and the resources of
 * their types (Valve.sct_types), whose file extensions SCC registers with this injector's resource
 * factory. plugin.xml adds it to the default domain's statechart resources.
 */
public class StatechartTypeModuleProvider implements IModuleProvider {

	/**
	 * "sct_types" and "ysc_types", the extensions typesURI makes for .sct and .ysc files.
	 */
	public static final List<String> FILE_EXTENSIONS = List.of("sct" + StatechartTypesResource.TYPES_SUFFIX,
			"ysc" + StatechartTypesResource.TYPES_SUFFIX);

	@Override
	public Module getModule(String... options) throws IllegalArgumentException {
		return new AbstractModule() {
			@Override
			protected void configure() {
				// One library and one transformation per injector, so each type description is
				// shared by all who inject them.
				bind(StatechartLibrary.class).in(Scopes.SINGLETON);
				bind(Statechart2TypeTransformation.class).in(Scopes.SINGLETON);
				// Resources of the registered extensions are made by the types factory, hence are
				// StatechartTypesResource.
				bind(Resource.Factory.class).to(StatechartTypesResource.Factory.class);
				bind(new TypeLiteral<List<String>>() {
				}).annotatedWith(Names.named("com.syvilia.sct.resource.file.ext")).toInstance(FILE_EXTENSIONS);
				// Added to the set of mappers beside the others, not replacing them.
				Multibinder.newSetBinder(binder(), IPackageImport2URIMapper.class, Names.named(PackageImport2URIMultiMapper.MULTI_MAPPINGS))
						.addBinding().to(StatechartImport2URIMapper.class);
			}
		};
	}
}
