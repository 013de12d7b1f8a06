package com.syvilia.sct.generator.image.features;

import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryProvider;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

/**
 * The library "Image Generator": Renderer, required, with format (required: the image format and file
 * extension, e.g. png), generateByElementName (the comma-separated names of the states or regions to
 * draw alone; an empty name draws the whole diagram), shortNaming (files named by the elements' ids,
 * listed in a mapping file) and generateStateDocumentation (a file of the states' documentation).
 */
public class ImageFeatureTypeLibraryProvider extends CoreFeatureTypeLibraryProvider {

	public static final String LIBRARY_NAME = "Image Generator";

	@Override
	public FeatureTypeLibrary provide() {
		return create(() -> {
			FeatureTypeLibrary library = sgenFactory.createFeatureTypeLibrary();
			library.setName(LIBRARY_NAME);
			// The second argument marks the feature or parameter as optional. Renderer and format
			// are required; the other three parameters may be left out.
			FeatureType renderer = featureType("Renderer", false);
			parameter(renderer, "format", ITypeSystem.STRING, false);
			parameter(renderer, "generateByElementName", ITypeSystem.STRING, true);
			parameter(renderer, "shortNaming", ITypeSystem.BOOLEAN, true);
			parameter(renderer, "generateStateDocumentation", ITypeSystem.BOOLEAN, true);
			library.getTypes().add(renderer);
			return library;
		});
	}
}
