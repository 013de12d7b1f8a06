package com.syvilia.sct.model.sgraph.util;

import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Navigation in the statechart structure.
 */
public class SgraphExtensions {

	/**
	 * The statechart that contains the element, the element itself if it is one, or null.
	 */
	public Statechart getStatechart(EObject element) {
		// The element itself counts, and a null element gives null.
		return EcoreUtil2.getContainerOfType(element, Statechart.class);
	}

	/**
	 * All states and final states at every depth, in containment order (a composite state comes
	 * before its substates).
	 */
	public List<RegularState> allStates(Statechart statechart) {
		// The statechart itself is not in the list.
		return EcoreUtil2.getAllContentsOfType(statechart, RegularState.class);
	}
}
