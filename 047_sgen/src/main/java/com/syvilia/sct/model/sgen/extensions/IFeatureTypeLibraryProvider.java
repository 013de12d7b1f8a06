package com.syvilia.sct.model.sgen.extensions;

import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

/**
 * Builds the feature type library of a contributed feature library (the "factory" of an element of
 * {@value LibraryRegistry#EXTENSION_POINT_ID}). It is asked once; the library is shared.
 */
public interface IFeatureTypeLibraryProvider {

	/**
	 * The result is moved into a resource of its own: featurelibrary:/library_id.
	 */
	FeatureTypeLibrary provide();
}
