package com.syvilia.sct.model.stext;

import com.syvilia.base.base.NamedElement;

import java.io.File;
import java.util.Objects;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.EcoreUtil2;

/**
 * The statechart files of the tests (src/test/resources/statecharts), loaded as the program loads
 * them: through the resource factory that the SText setup registers for their extension.
 */
public class StatechartFiles {

	static {
		// Registers the resource factory for the statechart extension before any test loads a
		// file.
		STextStandaloneSetup.doSetup();
	}

	public static URI uri(String name) {
		// The path is relative to the working directory, so tests must run from the module's root.
		return URI.createFileURI(new File("src/test/resources/statecharts/" + name).getAbsolutePath());
	}

	public static Resource load(URI uri) {
		// A new resource set for each load, so loading a file twice gives two independent models.
		return new ResourceSetImpl().getResource(uri, true);
	}

	/**
	 * The element of the type and name below the root.
	 */
	public static <T extends NamedElement> T named(EObject root, Class<T> type, String name) {
		for (T element : EcoreUtil2.eAllOfType(root, type)) {
			// The first match in content order wins. With no match, an exception is thrown instead
			// of returning null.
			if (Objects.equals(name, element.getName())) {
				return element;
			}
		}
		throw new IllegalArgumentException("No " + type.getSimpleName() + " " + name);
	}
}
