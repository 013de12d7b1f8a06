package com.syvilia.sct.model.stext.scoping;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.sct.model.sgraph.util.ContextElementAdapter;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the mappers from a statechart's imports to the resources that define them. Imports are
 * resolved relative to the statechart's own resource, also for a resource that only holds an element
 * parsed in the context of the statechart.
 */
public abstract class AbstractPackageImportUriMapper implements IPackageImport2URIMapper {

	/**
	 * The resource of the context element attached to the resource (see ContextElementAdapter), else
	 * the resource itself.
	 */
	protected Resource getContextResource(Resource resource) {
		// Only an adapter that is already attached counts; none is created here.
		ContextElementAdapter adapter = (ContextElementAdapter) EcoreUtil.getExistingAdapter(resource, ContextElementAdapter.class);
		if (adapter != null) {
			EObject element = adapter.getElement();
			// A context element that is detached from any resource cannot serve as the base, so
			// imports are then resolved against the resource itself.
			if (element != null && element.eResource() != null) {
				return element.eResource();
			}
		}
		return resource;
	}
}
