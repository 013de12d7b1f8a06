package com.syvilia.sct.model.sgraph.util;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Attached to a resource whose contents are resolved in the context of an element elsewhere,
 * e.g. an expression resource evaluated against a statechart. Found with
 * EcoreUtil.getExistingAdapter(resource, ContextElementAdapter.class).
 */
public abstract class ContextElementAdapter extends AdapterImpl {

	/**
	 * The element that gives the context.
	 */
	public abstract EObject getElement();

	@Override
	public boolean isAdapterForType(Object type) {
		// Only this exact class is matched. That is the key used with
		// EcoreUtil.getExistingAdapter, and any subclass is found by it.
		return type == ContextElementAdapter.class;
	}
}
