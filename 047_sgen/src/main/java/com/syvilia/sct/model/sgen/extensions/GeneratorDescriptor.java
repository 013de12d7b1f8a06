package com.syvilia.sct.model.sgen.extensions;

import com.syvilia.sct.domain.extension.PluginExtensions.Element;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A generator contributed to {@value GeneratorRegistry#EXTENSION_POINT_ID}.
 */
public class GeneratorDescriptor {

	/**
	 * The contributed generator element. The attributes and children are read from it on each
	 * call.
	 */
	private final Element element;

	GeneratorDescriptor(Element element) {
		this.element = element;
	}

	/**
	 * The id an .sgen file names the generator by, e.g. create::python.
	 */
	public String getId() {
		return element.getAttribute(GeneratorRegistry.ATTR_ID);
	}

	/**
	 * The kind of element the generator takes (e.g. statechart): the content type of its entries.
	 */
	public String getContentType() {
		return element.getAttribute(GeneratorRegistry.ATTR_CONTENT_TYPE);
	}

	/**
	 * The ids of the feature libraries the generator uses, in the order the generator names them.
	 */
	public List<String> getLibraryIds() {
		// Only featureLibrary children count. A new list is built on each call.
		List<String> result = new ArrayList<>();
		for (Element child : element.getChildren()) {
			if (GeneratorRegistry.ELEM_FEATURE_LIBRARY.equals(child.getName())) {
				result.add(child.getAttribute(GeneratorRegistry.ATTR_LIBRARY_ID));
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * The feature type libraries of {@link #getLibraryIds()}.
	 * 
	 * @throws IllegalStateException
	 *             if one of them is not contributed or cannot be built
	 */
	public List<FeatureTypeLibrary> getFeatureTypeLibraries() {
		List<FeatureTypeLibrary> result = new ArrayList<>();
		// The order of the ids is kept. The first library that is not contributed aborts the whole
		// list.
		for (String libraryId : getLibraryIds()) {
			LibraryDescriptor library = LibraryRegistry.getLibrary(libraryId);
			if (library == null) {
				throw new IllegalStateException("Generator " + getId() + " uses the feature library " + libraryId + ", which is not contributed");
			}
			// This may throw IllegalStateException. The library instance is shared by all
			// generators that use it.
			result.add(library.getLibrary());
		}
		return result;
	}

	/**
	 * A new instance of the generator's class: an IGeneratorModule or an ISCTGenerator of the generator core.
	 */
	public Object createGenerator() {
		try {
			// Each call creates a new instance of the class.
			return element.createExecutableExtension(GeneratorRegistry.ATTR_CLASS);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the generator " + element.getAttribute(GeneratorRegistry.ATTR_CLASS)
					+ " of " + getId(), e);
		}
	}
}
