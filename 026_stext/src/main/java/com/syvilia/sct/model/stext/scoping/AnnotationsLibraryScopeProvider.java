package com.syvilia.sct.model.stext.scoping;

import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.MultimapBasedScope;

/**
 * The libraries of annotation types, whose annotation types {@link #getScope(Resource, EReference)}
 * gives to the SText scope provider for the type of an annotation. Domains add their libraries.
 */
public class AnnotationsLibraryScopeProvider extends STextLibraryGlobalScopeProvider {

	@Override
	public Set<URI> getLibraries(Resource context) {
		// A new mutable set, as the inherited contract promises, so that callers and domains can
		// add their libraries; the Set.of result alone could not be changed.
		return new LinkedHashSet<>(Set.of(StatechartAnnotations.LIBRARY_URI));
	}

	/**
	 * The elements of the annotation libraries that the reference may point to, without what the
	 * resource imports.
	 */
	@Override
	public IScope getScope(Resource context, EReference reference) {
		// Unlike the inherited scope, this one holds neither type system types nor imported
		// resources, and it has no filter.
		List<IEObjectDescription> descriptions = new ArrayList<>();
		describe(getLibraryContents(context), reference.getEReferenceType(), descriptions);
		// Case handling comes from the inherited provider, so the library scope matches names like
		// the global scope does.
		return MultimapBasedScope.createScope(IScope.NULLSCOPE, descriptions, isIgnoreCase(reference));
	}
}
