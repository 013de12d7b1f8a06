package com.syvilia.base.types.libraries;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Package;

/**
 * A library whose package is built on first access and held by a resource with the library URI.
 */
public abstract class AbstractTypeLibrary implements ITypeLibraryProvider {

	private Package libraryPackage;

	protected abstract Package createLibraryPackage();

	@Override
	public synchronized Package getLibraryPackage() {
		if (libraryPackage == null) {
			// Built once per library instance; the resource gives the package and its members URIs
			// under the library URI.
			libraryPackage = createLibraryPackage();
			Resource resource = new ResourceImpl(getLibraryURI());
			resource.getContents().add(libraryPackage);
		}
		return libraryPackage;
	}

	/**
	 * The complex type of the library package with that name, or null.
	 */
	protected ComplexType complexType(String name) {
		for (Declaration member : getLibraryPackage().getMember()) {
			// The first match wins; name must not be null.
			if (member instanceof ComplexType && name.equals(member.getName())) {
				return (ComplexType) member;
			}
		}
		return null;
	}
}
