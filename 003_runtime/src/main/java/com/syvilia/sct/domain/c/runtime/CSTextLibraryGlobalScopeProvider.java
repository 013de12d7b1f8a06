/*
 * Adds the C domain library model, loaded as a plugin resource, to the set of libraries the parent
 * scope provider supplies for a resource.
 */
package com.syvilia.sct.domain.c.runtime;

import com.google.inject.Singleton;
import com.syvilia.sct.model.stext.scoping.STextLibraryGlobalScopeProvider;

import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

@Singleton
public class CSTextLibraryGlobalScopeProvider extends STextLibraryGlobalScopeProvider {
	
	public final static URI CDOMAIN_LIB = URI
			.createURI("platform:/plugin/com.syvilia.sct.domain.c.lib/lib/CDomainLib.xmi");

	@Override
	public Set<URI> getLibraries(Resource context) {
		Set<URI> libraries = super.getLibraries(context);
		// Being a set, the library is held once even if the parent already lists it.
		libraries.add(CDOMAIN_LIB);
		return libraries;
	}
}
