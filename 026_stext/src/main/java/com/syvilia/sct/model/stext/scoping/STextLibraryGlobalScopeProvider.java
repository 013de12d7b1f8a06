package com.syvilia.sct.model.stext.scoping;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.libraries.TypeLibraryRegistry;
import com.syvilia.base.types.typesystem.ITypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.ImportUriGlobalScopeProvider;
import org.eclipse.xtext.scoping.impl.MultimapBasedScope;

/**
 * The global scope of a statechart: the types of the type system and the elements of its type
 * libraries (see {@link #getLibraries(Resource)}), then what the resources that it imports export
 * (see ImportUriProvider). A library is the package of a type library registered for its URI (see
 * TypeLibraryRegistry), else the resource at the URI.
 */
public class STextLibraryGlobalScopeProvider extends ImportUriGlobalScopeProvider {

	@Inject
	protected StextDefaultTypeLibraries defaultTypeLibraries;

	@Inject
	protected TypeLibraryRegistry typeLibraries;

	@Inject
	protected ImportUriProvider importUriProvider;

	@Inject
	protected ITypeSystem typeSystem;

	@Inject
	protected IQualifiedNameProvider nameProvider;

	/**
	 * The URIs of the libraries that the resource sees; a new set that callers may change.
	 */
	public Set<URI> getLibraries(Resource context) {
		// Copied because the default set cannot be changed and callers may add to the result.
		return new LinkedHashSet<>(defaultTypeLibraries.getDefaultTypeLibraries());
	}

	@Override
	protected LinkedHashSet<URI> getImportedUris(Resource resource) {
		// Imports come from the statechart's import scopes, not from importURI attributes.
		return importUriProvider.getImportedUris(resource);
	}

	@Override
	protected IScope getScope(Resource resource, boolean ignoreCase, EClass type, Predicate<IEObjectDescription> filter) {
		// The imported resources form the outer scope, so a type or library element hides an
		// imported element of the same name.
		IScope imported = super.getScope(resource, ignoreCase, type, filter);
		List<IEObjectDescription> descriptions = new ArrayList<>();
		// Type system types are listed before library elements.
		describe(typeSystem.getTypes(), type, descriptions);
		describe(getLibraryContents(resource), type, descriptions);
		// Only the local descriptions are filtered here; super.getScope already applied the filter
		// to the imported scope.
		return MultimapBasedScope.createScope(imported, filter == null ? descriptions : Iterables.filter(descriptions, filter), ignoreCase);
	}

	/**
	 * The root elements of the libraries that the resource sees.
	 */
	protected List<EObject> getLibraryContents(Resource context) {
		List<EObject> result = new ArrayList<>();
		for (URI uri : getLibraries(context)) {
			// A registered type library wins over a resource at the same URI.
			Package library = typeLibraries.getLibraryPackage(uri);
			if (library != null) {
				result.add(library);
			} else {
				// A loaded resource contributes all its root elements, not only a package.
				result.addAll(loadLibrary(context, uri));
			}
		}
		return result;
	}

	/**
	 * The contents of the library resource at the URI, loaded into the context's resource set; none if
	 * it cannot be loaded.
	 */
	protected List<EObject> loadLibrary(Resource context, URI uri) {
		// Without a resource set there is nowhere to load into, so the library contributes
		// nothing. This is also the case for a null context.
		ResourceSet resourceSet = context == null ? null : context.getResourceSet();
		if (resourceSet == null) {
			return Collections.emptyList();
		}
		try {
			// Loads the resource only on first demand; later calls find it already in the resource
			// set.
			Resource library = resourceSet.getResource(uri, true);
			return library == null ? Collections.emptyList() : library.getContents();
		} catch (RuntimeException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Describes the elements and their contents that are of the type, by qualified name.
	 */
	protected void describe(Iterable<? extends EObject> roots, EClass type, List<IEObjectDescription> descriptions) {
		for (EObject root : roots) {
			// The root is described on its own because eAllContents covers only its descendants.
			describe(root, type, descriptions);
			for (TreeIterator<EObject> contents = root.eAllContents(); contents.hasNext();) {
				describe(contents.next(), type, descriptions);
			}
		}
	}

	protected void describe(EObject element, EClass type, List<IEObjectDescription> descriptions) {
		if (type.isInstance(element)) {
			QualifiedName name = nameProvider.getFullyQualifiedName(element);
			// An element without a qualified name cannot be found by name, so it is skipped.
			if (name != null) {
				descriptions.add(EObjectDescription.create(name, element));
			}
		}
	}
}
