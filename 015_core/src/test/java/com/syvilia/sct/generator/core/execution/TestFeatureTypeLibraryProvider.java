package com.syvilia.sct.generator.core.execution;

import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryProvider;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import com.syvilia.base.types.typesystem.ITypeSystem;

/**
 * The library of test::sgraph, made as a generator makes its library: the core library, renamed, with
 * an API target folder in its Outlet.
 */
public class TestFeatureTypeLibraryProvider extends CoreFeatureTypeLibraryProvider {

	static final String LIBRARY = "Test Generator";

	@Override
	public FeatureType outlet() {
		FeatureType outlet = super.outlet();
		// Adds the API target folder parameter to the core Outlet, so RecordingFlowGenerator's api
		// file has an output to go to.
		parameter(outlet, OUTLET_FEATURE_API_TARGET_FOLDER, ITypeSystem.STRING, true);
		return outlet;
	}

	@Override
	public FeatureTypeLibrary provide() {
		// The core library is renamed after it is built; TestFeatureValueProvider finds it by this
		// name.
		FeatureTypeLibrary library = create(() -> super.provide());
		library.setName(LIBRARY);
		return library;
	}
}
