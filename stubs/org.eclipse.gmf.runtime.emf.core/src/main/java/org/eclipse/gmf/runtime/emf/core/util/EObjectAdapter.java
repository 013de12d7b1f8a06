/*
 * Stand-in for GMF's EObject adapter (GMF is not served by Maven Central): a model element as an
 * IAdaptable, the semantic adapter that view providers take.
 */
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

public class EObjectAdapter implements IAdaptable {

	private final EObject element;

	public EObjectAdapter(EObject element) {
		this.element = element;
	}

	/**
	 * The element, if it is of the type asked for.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(element) ? adapter.cast(element) : null;
	}
}
