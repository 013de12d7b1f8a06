package com.syvilia.sct.ui.editor.wizards;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A statechart named after the file, of the domain the editor module names, with an empty interface
 * and a main region whose entry leads to StateA. Domains change it in {@link #modify(Resource)}.
 */
public class DefaultModelCreator implements IModelCreator {

	@Inject(optional = true)
	@Named("domainID")
	protected String domainID;

	@Override
	public void create(Resource resource) {
		SGraphFactory factory = SGraphFactory.eINSTANCE;
		Statechart statechart = factory.createStatechart();
		statechart.setName(resource.getURI().trimFileExtension().lastSegment());
		statechart.setDomainID(domainID);
		statechart.setSpecification("interface:");
		Region region = factory.createRegion();
		region.setName("main region");
		statechart.getRegions().add(region);
		Entry entry = factory.createEntry();
		State state = factory.createState();
		state.setName("StateA");
		region.getVertices().add(entry);
		region.getVertices().add(state);
		Transition transition = factory.createTransition();
		entry.getOutgoingTransitions().add(transition);
		transition.setTarget(state);
		resource.getContents().add(statechart);
		modify(resource);
	}

	/**
	 * Changes the new statechart; the default one stays as it is.
	 */
	protected void modify(Resource resource) {
	}

	protected Statechart getStatechart(Resource resource) {
		return (Statechart) EcoreUtil.getObjectByType(resource.getContents(), SGraphPackage.Literals.STATECHART);
	}
}
