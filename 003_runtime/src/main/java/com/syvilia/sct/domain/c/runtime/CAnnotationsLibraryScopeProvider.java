/*
 * Adds the C domain annotations library to the library URIs the inherited scope provider returns
 * for a resource, making its annotations available for scoping.
 */
package com.syvilia.sct.domain.c.runtime;

import com.google.inject.Singleton;
import com.syvilia.sct.model.stext.scoping.AnnotationsLibraryScopeProvider;

import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

@Singleton
public class CAnnotationsLibraryScopeProvider extends AnnotationsLibraryScopeProvider {

	public final static URI CDOMAIN_LIB = URI
			.createURI("platform:/plugin/com.syvilia.sct.domain.c.lib/lib/annotations.xmi");

	@Override
	public Set<URI> getLibraries(Resource context) {
		Set<URI> set = super.getLibraries(context);
		// Adds to the superclass's set in place, so that set must be modifiable; adding a URI
		// already present leaves the set unchanged.
		set.add(CDOMAIN_LIB);
		return set;
	}

}
