package com.syvilia.sct.ui.editor.wizards;

import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The default model creator. Domains change the new statechart in {@link #modify(Resource)}.
 */
public class DefaultModelCreator implements IModelCreator {

	/**
	 * Changes the new statechart; the default one stays as it is.
	 */
	protected void modify(Resource resource) {
	}

	protected Statechart getStatechart(Resource resource) {
		// The first statechart among the top-level contents, or null if there is none.
		return (Statechart) EcoreUtil.getObjectByType(resource.getContents(), SGraphPackage.Literals.STATECHART);
	}
}
