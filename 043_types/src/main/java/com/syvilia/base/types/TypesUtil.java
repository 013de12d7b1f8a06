package com.syvilia.base.types;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.annotations.ClassificationAnnotations;

/**
 * Small helpers on types and collections.
 */
public class TypesUtil {

	/**
	 * Filled by Guice; a TypesUtil made with new has a null typeBuilder, though the static
	 * computeID still works.
	 */
	@Inject
	protected TypeBuilder typeBuilder;

	/**
	 * The ID of a type is its qualified name: the names of all named containers and its own name,
	 * joined by '.'. Containers without a name are skipped, so a type held by the type system
	 * registry is identified by its plain name.
	 */
	public static String computeID(NamedElement element) {
		// A null own name counts as empty.
		StringBuilder id = new StringBuilder(element.getName() == null ? "" : element.getName());
		EObject container = element.eContainer();
		while (container != null) {
			if (container instanceof NamedElement) {
				String name = ((NamedElement) container).getName();
				if (name != null && !name.isEmpty()) {
					// Prepending puts the outermost container first, e.g. "max" in type "Math" in
					// package "lib" gives "lib.Math.max".
					id.insert(0, name + ".");
				}
			}
			container = container.eContainer();
		}
		return id.toString();
	}

	/**
	 * Returns the last element or null if the iterable is null or empty.
	 */
	public <T> T lastOrNull(Iterable<T> iterable) {
		T last = null;
		if (iterable != null) {
			Iterator<T> it = iterable.iterator();
			// Walks the whole iterable; a null last element gives the same result as an empty
			// iterable.
			while (it.hasNext()) {
				last = it.next();
			}
		}
		return last;
	}

	/**
	 * Marks a type as read from a source file of the target language.
	 */
	public <T extends Type> T _source_type(T type) {
		return typeBuilder._annotate(type, ClassificationAnnotations.SOURCE_TYPE_ANNOTATION);
	}
}
