package com.syvilia.sct.model.sgen.extensions;

import com.syvilia.sct.domain.extension.PluginExtensions.Element;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * A feature library contributed to {@value LibraryRegistry#EXTENSION_POINT_ID}. Its library and default
 * value provider are created when first asked for and then shared.
 */
public class LibraryDescriptor {

	/** The scheme of the resources that hold the libraries. */
	public static final String LIBRARY_URI_SCHEME = "featurelibrary";

	private final Element element;
	private FeatureTypeLibrary library;
	private IDefaultFeatureValueProvider defaultProvider;
	/**
	 * This flag is separate because null is a valid cached result for a library without a
	 * provider. Without it, creation would be tried again on every call.
	 */
	private boolean defaultProviderCreated;

	LibraryDescriptor(Element element) {
		this.element = element;
	}

	public String getLibraryId() {
		return element.getAttribute(LibraryRegistry.ATTR_LIBRARY_ID);
	}

	/**
	 * The library its provider builds. It lies in a resource of its own
	 * (<code>featurelibrary:/library_id</code>), so that the models referring to its feature types and
	 * parameters are valid.
	 * 
	 * @throws IllegalStateException
	 *             if the provider cannot be created
	 */
	public synchronized FeatureTypeLibrary getLibrary() {
		// If creating the provider or provide() throws, library stays null and the next call tries
		// again.
		if (library == null) {
			IFeatureTypeLibraryProvider provider;
			try {
				provider = (IFeatureTypeLibraryProvider) element.createExecutableExtension(LibraryRegistry.ATTR_FACTORY);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create the provider " + element.getAttribute(LibraryRegistry.ATTR_FACTORY)
						+ " of feature library " + getLibraryId(), e);
			}
			FeatureTypeLibrary result = provider.provide();
			// encodeSegment keeps any id as one segment, e.g. "a/b" gives featurelibrary:/a%2Fb.
			// LibraryRegistry.getOwner needs exactly one segment and decodes it.
			Resource resource = new ResourceImpl(URI.createURI(LIBRARY_URI_SCHEME + ":/" + URI.encodeSegment(getLibraryId(), false)));
			resource.getContents().add(result);
			// The library is cached only once it lies in its resource.
			library = result;
		}
		return library;
	}

	/**
	 * @return the default value provider, or null if the library has none
	 * @throws IllegalStateException
	 *             if it cannot be created
	 */
	public synchronized IDefaultFeatureValueProvider getDefaultProvider() {
		if (!defaultProviderCreated) {
			if (element.getAttribute(LibraryRegistry.ATTR_DEFAULT_PROVIDER) != null) {
				try {
					defaultProvider = (IDefaultFeatureValueProvider) element.createExecutableExtension(LibraryRegistry.ATTR_DEFAULT_PROVIDER);
				} catch (Exception e) {
					throw new IllegalStateException("Cannot create the default value provider "
							+ element.getAttribute(LibraryRegistry.ATTR_DEFAULT_PROVIDER) + " of feature library " + getLibraryId(), e);
				}
			}
			// If creation threw above, this flag stays false and the next call tries again.
			defaultProviderCreated = true;
		}
		return defaultProvider;
	}
}
