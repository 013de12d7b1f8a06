package com.syvilia.sct.generator.core.library.impl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.library.ICoreLibraryConstants;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.sgen.extensions.IFeatureTypeLibraryProvider;

/**
 * Builds the core feature library (see {@link ICoreLibraryConstants}). A generator's library provider
 * extends it: its library is the core library, renamed, with the generator's feature types added, and it
 * may extend a core feature type by overriding its method (e.g. an Outlet with an API target folder).
 */
public class CoreFeatureTypeLibraryProvider implements IFeatureTypeLibraryProvider, ICoreLibraryConstants {

	/**
	 * The EMF factory singleton creates all the library's model objects.
	 */
	protected SGenFactory sgenFactory = SGenFactory.eINSTANCE;

	/** The type system the parameter types come from; set by the executable extension factory. */
	@Inject(optional = true)
	protected ITypeSystem typeSystem = GenericTypeSystem.getInstance();

	@Override
	public FeatureTypeLibrary provide() {
		// Outlet, LicenseHeader and OutEventAPI are added in this order.
		return create(() -> {
			FeatureTypeLibrary library = sgenFactory.createFeatureTypeLibrary();
			library.setName(LIBRARY_NAME);
			library.getTypes().add(outlet());
			library.getTypes().add(licenseHeader());
			library.getTypes().add(outEventAPI());
			return library;
		});
	}

	/**
	 * Every library is built through here: the library of the provider, or a new empty one if it gives
	 * none.
	 */
	protected FeatureTypeLibrary create(Provider<FeatureTypeLibrary> provider) {
		FeatureTypeLibrary library = provider.get();
		// Never returns null. A provider that yields nothing gives an empty library.
		return library != null ? library : sgenFactory.createFeatureTypeLibrary();
	}

	/**
	 * Outlet (required): targetProject and targetFolder (required; both have default values),
	 * libraryTargetFolder and skipLibraryFiles.
	 */
	public FeatureType outlet() {
		// false marks the Outlet feature as required in every entry.
		FeatureType type = featureType(OUTLET_FEATURE, false);
		// Required, though a missing value gets a default from the core value provider.
		parameter(type, OUTLET_FEATURE_TARGET_PROJECT, ITypeSystem.STRING, false);
		parameter(type, OUTLET_FEATURE_TARGET_FOLDER, ITypeSystem.STRING, false);
		// apiTargetFolder is not added here. A generator's subclass adds it by overriding this
		// method.
		parameter(type, OUTLET_FEATURE_LIBRARY_TARGET_FOLDER, ITypeSystem.STRING, true);
		parameter(type, OUTLET_FEATURE_SKIP_LIBRARY_FILES, ITypeSystem.BOOLEAN, true);
		return type;
	}

	/**
	 * LicenseHeader: licenseText (required), the text put at the top of the generated files.
	 */
	public FeatureType licenseHeader() {
		// The feature may be left out, but once present it needs licenseText.
		FeatureType type = featureType(LICENSE_HEADER_FEATURE, true);
		parameter(type, LICENSE_HEADER_FEATURE_LICENSE_TEXT, ITypeSystem.STRING, false);
		return type;
	}

	/**
	 * OutEventAPI: observables and getters, how the out events are offered.
	 */
	public FeatureType outEventAPI() {
		// Both parameters are optional. Without values, DefaultCoreLibraryHelper takes observables
		// as true and getters as false.
		FeatureType type = featureType(OUT_EVENT_API_FEATURE, true);
		parameter(type, OUT_EVENT_API_FEATURE_OBSERVABLES, ITypeSystem.BOOLEAN, true);
		parameter(type, OUT_EVENT_API_FEATURE_GETTERS, ITypeSystem.BOOLEAN, true);
		return type;
	}

	/**
	 * optional false means the feature must appear in the entry.
	 */
	protected FeatureType featureType(String name, boolean optional) {
		FeatureType type = sgenFactory.createFeatureType();
		type.setName(name);
		type.setOptional(optional);
		return type;
	}

	/**
	 * Adds a parameter of the type of the name (e.g. string) to the feature type.
	 */
	protected FeatureParameter parameter(FeatureType featureType, String name, String typeName, boolean optional) {
		FeatureParameter parameter = sgenFactory.createFeatureParameter();
		parameter.setName(name);
		parameter.setOptional(optional);
		// The type is looked up by name in the injected type system. typeName is one of the
		// ITypeSystem names, e.g. ITypeSystem.STRING.
		parameter.setParameterType(typeSystem.getType(typeName));
		// Parameters keep the order of the calls.
		featureType.getParameters().add(parameter);
		return parameter;
	}
}
