package com.syvilia.base.types.libraries;

import java.util.Collections;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.multibindings.Multibinder;
import com.syvilia.base.types.Package;

/**
 * The type libraries of a language, contributed by Guice modules through
 * {@link #bind(Binder, Class)}.
 */
public class TypeLibraryRegistry {

	/**
	 * Stays empty when no module binds a provider, so every lookup returns null.
	 */
	@Inject(optional = true)
	protected Set<ITypeLibraryProvider> providers = Collections.emptySet();

	/**
	 * Adds the provider class to the libraries of the injector the binder configures.
	 */
	public static void bind(Binder binder, Class<? extends ITypeLibraryProvider> provider) {
		// Each call adds to the same set binding, so several modules can contribute libraries.
		Multibinder.newSetBinder(binder, ITypeLibraryProvider.class).addBinding().to(provider);
	}

	/**
	 * The package of the library with that URI, or null.
	 */
	public Package getLibraryPackage(URI libraryURI) {
		for (ITypeLibraryProvider provider : providers) {
			// The first provider with an equal URI wins.
			if (provider.getLibraryURI().equals(libraryURI)) {
				return provider.getLibraryPackage();
			}
		}
		return null;
	}
}
