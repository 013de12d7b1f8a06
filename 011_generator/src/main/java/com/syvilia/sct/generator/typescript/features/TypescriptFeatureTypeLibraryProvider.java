package com.syvilia.sct.generator.typescript.features;

import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryProvider;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

/**
 * The library "TypeScript Generator": GeneratorFeatures, required, which chooses the generator
 * (useEventQueue, required: events go through an event queue; useAngular: an Angular service on the
 * event queue).
 */
public class TypescriptFeatureTypeLibraryProvider extends CoreFeatureTypeLibraryProvider {

	public static final String LIBRARY_NAME = "TypeScript Generator";

	@Override
	public FeatureTypeLibrary provide() {
		return create(() -> {
			FeatureTypeLibrary library = sgenFactory.createFeatureTypeLibrary();
			library.setName(LIBRARY_NAME);
			// The last argument tells whether the feature or parameter is optional:
			// GeneratorFeatures and useEventQueue must be given, useAngular may be left out.
			FeatureType generatorFeatures = featureType("GeneratorFeatures", false);
			parameter(generatorFeatures, "useEventQueue", ITypeSystem.BOOLEAN, false);
			parameter(generatorFeatures, "useAngular", ITypeSystem.BOOLEAN, true);
			library.getTypes().add(generatorFeatures);
			return library;
		});
	}
}
