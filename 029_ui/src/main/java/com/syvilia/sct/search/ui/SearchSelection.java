package com.syvilia.sct.search.ui;

import org.eclipse.jface.viewers.ISelection;

/**
 * The {@link SearchSelection} is an abstraction of an {@link ISelection} used
 * from the {@link UIModelSearchPage}.
 * 
 */
public class SearchSelection {

	/**
	 * Scope code built by UIModelSearchPage.performAction: 0 means the whole workspace, 1 means
	 * selected resources, and -1 means neither radio button was selected.
	 */
	private int selectionType;
	private ISelection selection;

	/**
	 * Constructor of {@link SearchSelection}
	 * 
	 * @param selectionType
	 * @param selection
	 */
	public SearchSelection(int selectionType, ISelection selection) {
		this.selectionType = selectionType;
		this.selection = selection;
	}

	public ISelection getSelection() {
		return selection;
	}

	public int getSelectionType() {
		return selectionType;
	}

}
