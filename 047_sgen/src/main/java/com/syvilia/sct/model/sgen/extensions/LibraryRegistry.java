package com.syvilia.sct.model.sgen.extensions;

import com.syvilia.sct.domain.extension.PluginExtensions;
import com.syvilia.sct.domain.extension.PluginExtensions.Element;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.SGenFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The feature libraries contributed to the extension point {@value #EXTENSION_POINT_ID}: read from the
 * extension registry in the OSGi host, else from the plugin.xml files on the class path.
 * 
 * <pre>
 * &lt;featureLibrary library_id="..." factory="IFeatureTypeLibraryProvider class" defaultProvider="IDefaultFeatureValueProvider class"/&gt;
 * </pre>
 * 
 * A class may be given as <code>factory:data</code> of an executable extension factory.
 */
public final class LibraryRegistry {

	public static final String EXTENSION_POINT_ID = "com.syvilia.sct.model.sgen.featureLibrary";

	static final String ELEM_FEATURE_LIBRARY = "featureLibrary";
	static final String ATTR_LIBRARY_ID = "library_id";
	static final String ATTR_FACTORY = "factory";
	static final String ATTR_DEFAULT_PROVIDER = "defaultProvider";

	/**
	 * Null until the first call, and then fixed. Contributions made later are not seen.
	 */
	private static List<LibraryDescriptor> libraries;

	private LibraryRegistry() {
	}

	/**
	 * Synchronized, so concurrent first calls build the list only once.
	 */
	public static synchronized List<LibraryDescriptor> getLibraries() {
		if (libraries == null) {
			List<LibraryDescriptor> result = new ArrayList<>();
			for (Element element : PluginExtensions.getElements(EXTENSION_POINT_ID)) {
				if (ELEM_FEATURE_LIBRARY.equals(element.getName())) {
					result.add(new LibraryDescriptor(element));
				}
			}
			libraries = Collections.unmodifiableList(result);
		}
		return libraries;
	}

	/**
	 * @return the library of the id, or null if none is contributed
	 */
	public static LibraryDescriptor getLibrary(String libraryId) {
		for (LibraryDescriptor library : getLibraries()) {
			// When two libraries share an id, the first one contributed wins.
			if (library.getLibraryId().equals(libraryId)) {
				return library;
			}
		}
		return null;
	}

	/**
	 * The default value provider for the feature types of the library: the one contributed with the
	 * library if it is a provider for it, else the first other contributed one that is.
	 * 
	 * @return the provider, or null if none is
	 */
	public static IDefaultFeatureValueProvider getDefaultProvider(FeatureTypeLibrary library) {
		if (library == null) {
			return null;
		}
		// A library without an owner is still offered to all the contributed providers below.
		LibraryDescriptor owner = getOwner(library);
		// Getting a provider creates it, and this may throw IllegalStateException.
		IDefaultFeatureValueProvider provider = owner == null ? null : owner.getDefaultProvider();
		// The owner's provider is preferred, but only if it accepts the library; otherwise the
		// search goes on.
		if (provider != null && provider.isProviderFor(library)) {
			return provider;
		}
		for (LibraryDescriptor descriptor : getLibraries()) {
			// The owner is skipped because it was already asked. This loop may create the provider
			// of every library it passes.
			provider = descriptor == owner ? null : descriptor.getDefaultProvider();
			if (provider != null && provider.isProviderFor(library)) {
				return provider;
			}
		}
		return null;
	}

	/**
	 * The contributed library that built the library, known by the resource it lies in.
	 */
	private static LibraryDescriptor getOwner(FeatureTypeLibrary library) {
		Resource resource = library.eResource();
		URI uri = resource == null ? null : resource.getURI();
		// A library outside a featurelibrary:/id resource, e.g. one loaded from a file, has no
		// owner.
		if (uri == null || !LibraryDescriptor.LIBRARY_URI_SCHEME.equals(uri.scheme()) || uri.segmentCount() != 1) {
			return null;
		}
		// decode undoes the encodeSegment done in LibraryDescriptor.getLibrary.
		LibraryDescriptor descriptor = getLibrary(URI.decode(uri.segment(0)));
		// The identity check rejects a different instance at the same URI. getLibrary builds the
		// library if it has not been built yet.
		return descriptor != null && descriptor.getLibrary() == library ? descriptor : null;
	}

	/**
	 * A new value of the parameter holding its default value, as the default value provider of its
	 * library gives it.
	 * 
	 * @param context
	 *            the element the value is for (the element of the generator entry)
	 * @return the value (not contained anywhere), or null if the parameter has no default value
	 */
	public static FeatureParameterValue createDefaultValue(FeatureParameter parameter, EObject context) {
		FeatureType featureType = parameter.getFeatureType();
		IDefaultFeatureValueProvider provider = featureType == null ? null : getDefaultProvider(featureType.getLibrary());
		if (provider == null) {
			return null;
		}
		// The value is not contained anywhere. The parameter is set first so that the provider
		// knows which parameter it is filling.
		FeatureParameterValue value = SGenFactory.eINSTANCE.createFeatureParameterValue();
		value.setParameter(parameter);
		try {
			provider.setDefaultValue(featureType, value, context);
		} catch (IllegalArgumentException e) {
			// the provider has no default for this parameter
			return null;
		}
		// A provider that leaves the expression unset also means there is no default.
		return value.getExpression() != null ? value : null;
	}
}
