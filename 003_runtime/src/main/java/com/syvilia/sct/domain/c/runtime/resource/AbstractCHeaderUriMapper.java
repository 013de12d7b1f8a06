/*
 * Declares listing all imports and finding an import by name as abstract operations for
 * subclasses, plus a helper that swaps a resource for the one holding its attached context
 * element.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import com.syvilia.sct.model.sgraph.util.ContextElementAdapter;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;

public abstract class AbstractCHeaderUriMapper implements IPackageImport2URIMapper {
	
	public abstract Set<PackageImport> getAllImports(Resource context);
	
	/**
	 * An empty Optional means no import matches the name.
	 */
	public abstract Optional<PackageImport> findPackageImport(Resource context, String name);
	
	// Resolves the resource of the context element if one is attached, otherwise the given resource
	protected Resource getContextResource(Resource resource) {
		// EMF returns null here when no such adapter is attached, so the given resource is kept.
		ContextElementAdapter providerImpl = (ContextElementAdapter) EcoreUtil.getExistingAdapter(resource,
				ContextElementAdapter.class);
		if (providerImpl != null) {
			return providerImpl.getElement().eResource();
		}

		return resource;
	}

}
