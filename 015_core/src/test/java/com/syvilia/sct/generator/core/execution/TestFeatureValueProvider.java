package com.syvilia.sct.generator.core.execution;

import com.syvilia.sct.generator.core.library.impl.CoreLibraryDefaultFeatureValueProvider;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

/**
 * The core defaults and checks for the library of test::sgraph.
 */
public class TestFeatureValueProvider extends CoreLibraryDefaultFeatureValueProvider {

	@Override
	public boolean isProviderFor(FeatureTypeLibrary library) {
		// Matched by name only; a library without a name never matches.
		return TestFeatureTypeLibraryProvider.LIBRARY.equals(library.getName());
	}
}
