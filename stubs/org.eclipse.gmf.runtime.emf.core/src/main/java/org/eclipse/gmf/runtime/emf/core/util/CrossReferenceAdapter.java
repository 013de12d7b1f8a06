/*
 * Stand-in for GMF's cross-reference adapter (GMF is not served by Maven Central): EMF's
 * ECrossReferenceAdapter that resolves proxies only when it is told to.
 */
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;

public class CrossReferenceAdapter extends ECrossReferenceAdapter {

	private final boolean resolve;

	public CrossReferenceAdapter(boolean resolve) {
		this.resolve = resolve;
	}

	@Override
	protected boolean resolve() {
		return resolve;
	}
}
