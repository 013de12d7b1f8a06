/*
 * Handles a double click in the search result tree by acting on the first selected element. A
 * ModelSearchResultEntry is opened through NavigationUtils, and any other expandable node is
 * opened or closed by one level.
 */
package com.syvilia.sct.search.ui.listener;

import com.syvilia.sct.search.core.ModelSearchResultEntry;
import com.syvilia.sct.search.ui.utils.NavigationUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Tree view double click listener
 * 
 */
public class ResultTreeDoubleClickListener implements IDoubleClickListener {

	public void doubleClick(DoubleClickEvent event) {

		Action doubleClickAction = new Action() {

			@Override
			public void run() {

				// The event's viewer must be a TreeViewer, or this cast throws.
				TreeViewer viewer = (TreeViewer) event.getViewer();

				IStructuredSelection selection = viewer
						.getStructuredSelection();
				Object obj = selection.getFirstElement();

				if (obj instanceof ModelSearchResultEntry) {
					NavigationUtils.navigate((ModelSearchResultEntry) obj);
				} else if (viewer.isExpandable(obj)) {

					// An expanded node collapses and a collapsed one expands, so repeated double
					// clicks toggle the node.
					boolean shouldCollapse = viewer.getExpandedState(obj);
					if (shouldCollapse) {
						viewer.collapseToLevel(obj, 1);
					} else {
						viewer.expandToLevel(obj, 1);
					}
				}
			}
		};

		doubleClickAction.run();
	}

}
