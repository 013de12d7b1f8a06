/*
 * Creates new SCXML statechart models the way the default creator does, then removes every
 * annotation from the statechart.
 */
package com.syvilia.sct.domain.scxml.editor;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.ui.editor.wizards.DefaultModelCreator;

import org.eclipse.emf.ecore.resource.Resource;

public class SCXMLModelCreator extends DefaultModelCreator {

	@Override
	protected void modify(Resource resource) {
		super.modify(resource);
		Statechart statechart = getStatechart(resource);
		// Clearing after super.modify also removes any annotations that step added.
		statechart.getAnnotations().clear();
	}
}
