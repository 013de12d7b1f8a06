/*
 * Qt feature type library provider that inherits all behaviour of the C++ provider unchanged.
 */
package com.syvilia.sct.generator.cpp.qt.library.impl;

import com.syvilia.sct.generator.cpp.library.impl.CPPFeatureTypeLibraryProvider;

public class QtFeatureTypeLibraryProvider extends CPPFeatureTypeLibraryProvider {
}
