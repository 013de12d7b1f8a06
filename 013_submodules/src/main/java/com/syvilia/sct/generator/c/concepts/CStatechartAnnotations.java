package com.syvilia.sct.generator.c.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.AnnotationType;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;

import org.eclipse.emf.common.util.URI;

/**
 * The statechart annotations of C code beside those of SText, and the library of their annotation
 * types: @ShortCIdentifiers (shorter C names).
 */
public class CStatechartAnnotations {

	public static final String SHORT_C_IDENTIFIERS = "ShortCIdentifiers";

	/**
	 * This URI identifies the library; the provider reports it as its library URI.
	 */
	public static final URI LIBRARY_URI = URI.createURI("c.statechart.annotations");

	public static class Library {

		/**
		 * The library's package without name.
		 */
		@Singleton
		public static class Provider extends AbstractTypeLibrary {

			@Inject
			protected TypeBuilder typeBuilder;

			@Override
			public URI getLibraryURI() {
				return LIBRARY_URI;
			}

			@Override
			protected Package createLibraryPackage() {
				// The package has no name. Its only member is the annotation type created below.
				Package library = typeBuilder._package(null);
				AnnotationType shortIdentifiers = TypesFactory.eINSTANCE.createAnnotationType();
				// The type is named by the public constant, so the annotation's name and the
				// library's type name stay the same string.
				shortIdentifiers.setName(SHORT_C_IDENTIFIERS);
				library.getMember().add(shortIdentifiers);
				return library;
			}
		}
	}
}
