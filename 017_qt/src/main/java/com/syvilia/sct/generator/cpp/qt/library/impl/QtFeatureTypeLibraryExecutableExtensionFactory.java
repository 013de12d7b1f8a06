package com.syvilia.sct.generator.cpp.qt.library.impl;

import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryExecutableExtensionFactory;

/**
 * Executable Extension Factory for the FeatureTypeLibraryProvider.
 * 
 */
public class QtFeatureTypeLibraryExecutableExtensionFactory
		extends CoreFeatureTypeLibraryExecutableExtensionFactory {

	
}
