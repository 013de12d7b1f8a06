/*
 * Adds no members of its own, so it behaves exactly as the core executable extension factory it
 * extends.
 */
package com.syvilia.sct.generator.cpp.library.impl;

import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryExecutableExtensionFactory;

public class CPPFeatureTypeLibraryExecutableExtensionFactory
		extends
			CoreFeatureTypeLibraryExecutableExtensionFactory {

}
