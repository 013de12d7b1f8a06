/*
 * Wraps one model element in a JFace action labelled "Navigate to", and running the action passes
 * that element to NavigationUtils.navigate.
 */
package com.syvilia.sct.search.ui.actions;

import com.syvilia.sct.search.ui.utils.NavigationUtils;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;

public class NavigateToAction extends Action {

	private EObject element;
	
	public NavigateToAction(EObject element) {
		super("Navigate to");
		this.element = element;
	}
	
	@Override
	public void run() {
		NavigationUtils.navigate(element);
	}
	
}
