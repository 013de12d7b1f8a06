package com.syvilia.base.types.adapter;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Marks model elements that were created implicitly and not written by the user.
 */
public class ImplicitDefinitions {

	public static class ImplicitDefinition extends AdapterImpl {

		/**
		 * Lets getExistingAdapter find the marker by its class.
		 */
		@Override
		public boolean isAdapterForType(Object type) {
			return type == ImplicitDefinition.class;
		}
	}

	public void setImplicit(EObject element, boolean implicit) {
		ImplicitDefinition marker = (ImplicitDefinition) EcoreUtil.getExistingAdapter(element, ImplicitDefinition.class);
		// Adds at most one marker and removes only an existing one, so repeated calls change
		// nothing.
		if (implicit && marker == null) {
			element.eAdapters().add(new ImplicitDefinition());
		} else if (!implicit && marker != null) {
			element.eAdapters().remove(marker);
		}
	}
}
