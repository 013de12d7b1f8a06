/*
 * Supplies the library URIs for annotation scoping of SCXML resources, and reports none for any
 * context.
 */
package com.syvilia.sct.domain.scxml.scoping;

import com.google.common.collect.Sets;
import com.syvilia.sct.model.stext.scoping.AnnotationsLibraryScopeProvider;

import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class SCXMLLibraryGlobalScopeProvider extends AnnotationsLibraryScopeProvider {

	@Override
	public Set<URI> getLibraries(Resource context) {
		// Each call returns a new empty mutable set.
		return Sets.newHashSet();
	}

}
