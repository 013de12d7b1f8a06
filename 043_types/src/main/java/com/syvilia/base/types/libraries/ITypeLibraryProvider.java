package com.syvilia.base.types.libraries;

import org.eclipse.emf.common.util.URI;

import com.syvilia.base.types.Package;

/**
 * Provides a library of types, identified by its URI.
 */
public interface ITypeLibraryProvider {

	/**
	 * TypeLibraryRegistry compares this with equals to find the library.
	 */
	URI getLibraryURI();

	Package getLibraryPackage();
}
