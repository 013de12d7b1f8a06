package com.syvilia.sct.model.sgen.extensions;

import com.syvilia.sct.domain.extension.PluginExtensions;
import com.syvilia.sct.domain.extension.PluginExtensions.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The generators contributed to the generator core's extension point {@value #EXTENSION_POINT_ID}: read
 * from the extension registry in the OSGi host, else from the plugin.xml files on the class path.
 * 
 * <pre>
 * &lt;generator id="create::python" name="..." class="IGeneratorModule or ISCTGenerator class" contentType="statechart"&gt;
 * 	&lt;featureLibrary library_id="..."/&gt;
 * &lt;/generator&gt;
 * </pre>
 */
public final class GeneratorRegistry {

	/**
	 * Generators read from this point must be "generator" elements; other element names are
	 * ignored.
	 */
	public static final String EXTENSION_POINT_ID = "com.syvilia.sct.generator.core.generator";

	static final String ELEM_GENERATOR = "generator";
	static final String ELEM_FEATURE_LIBRARY = "featureLibrary";
	static final String ATTR_ID = "id";
	static final String ATTR_CLASS = "class";
	static final String ATTR_CONTENT_TYPE = "contentType";
	static final String ATTR_LIBRARY_ID = "library_id";

	/**
	 * Null until the first call, and then fixed. Contributions made later are not seen.
	 */
	private static List<GeneratorDescriptor> generators;

	private GeneratorRegistry() {
	}

	/**
	 * Synchronized, so concurrent first calls build the list only once.
	 */
	public static synchronized List<GeneratorDescriptor> getGenerators() {
		if (generators == null) {
			List<GeneratorDescriptor> result = new ArrayList<>();
			for (Element element : PluginExtensions.getElements(EXTENSION_POINT_ID)) {
				if (ELEM_GENERATOR.equals(element.getName())) {
					result.add(new GeneratorDescriptor(element));
				}
			}
			generators = Collections.unmodifiableList(result);
		}
		return generators;
	}

	/**
	 * @return the generator of the id, or null if none is contributed
	 */
	public static GeneratorDescriptor getGenerator(String id) {
		for (GeneratorDescriptor generator : getGenerators()) {
			// When two generators share an id, the first one contributed wins.
			if (generator.getId().equals(id)) {
				return generator;
			}
		}
		return null;
	}
}
