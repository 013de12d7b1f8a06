/*
 * Stand-in for EMF's adapter factory label provider (EMF's edit UI is not served by Maven Central): a
 * JFace label provider whose texts are those of the item providers that the adapter factory makes,
 * through EMF.Edit's item delegator. No images.
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.jface.viewers.LabelProvider;

public class AdapterFactoryLabelProvider extends LabelProvider {

	private final AdapterFactoryItemDelegator delegator;

	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		delegator = new AdapterFactoryItemDelegator(adapterFactory);
	}

	@Override
	public String getText(Object object) {
		return delegator.getText(object);
	}
}
