package com.syvilia.sct.model.sgraph.util;

import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Navigation in the statechart structure.
 */
public class SgraphExtensions {

	/**
	 * The statechart that contains the element, the element itself if it is one, or null.
	 */
	public Statechart getStatechart(EObject element) {
		EObject current = element;
		while (current != null && !(current instanceof Statechart)) {
			current = current.eContainer();
		}
		return (Statechart) current;
	}

	/**
	 * All states and final states at every depth, in containment order (a composite state comes
	 * before its substates).
	 */
	public List<RegularState> allStates(Statechart statechart) {
		List<RegularState> states = new ArrayList<>();
		statechart.eAllContents().forEachRemaining(element -> {
			if (element instanceof RegularState) {
				states.add((RegularState) element);
			}
		});
		return states;
	}
}
