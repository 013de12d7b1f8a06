/*
 * Subclass of the core extension factory that adds no members, so all behaviour is inherited.
 */
package com.syvilia.sct.generator.python.library.impl;

import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryExecutableExtensionFactory;

public class PythonFeatureTypeLibraryExecutableExtensionFactory extends CoreFeatureTypeLibraryExecutableExtensionFactory {

}
