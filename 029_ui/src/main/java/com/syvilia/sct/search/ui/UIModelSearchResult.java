/*
 * Holds the match entries of one UIModelSearchQuery and reports clear and finish to listeners
 * through that query's engine, as events with action codes 1 and 3. The search view's label and
 * tooltip are built from the query label and the entry count.
 */
package com.syvilia.sct.search.ui;

import com.syvilia.sct.search.core.IModelSearchEngine;
import com.syvilia.sct.search.core.ModelSearchResultEntry;
import com.syvilia.sct.search.core.ModelSearchResultEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;

public class UIModelSearchResult implements ISearchResult {

	private ISearchQuery query;
	private List<ModelSearchResultEntry> results = new ArrayList<ModelSearchResultEntry>();
	
	public UIModelSearchResult(UIModelSearchQuery query) {
		this.query = query;
	}
	
	@Override
	public void addListener(ISearchResultListener l) {
	}

	/**
	 * Appends without removing duplicates; entries stay until the next clearResults.
	 */
	public void addResults(List<ModelSearchResultEntry> results) {
		this.results.addAll(results);
	}
	
	/**
	 * The cast holds because the constructor only accepts a UIModelSearchQuery; listeners hear the
	 * clear before the list is emptied.
	 */
	public void clearResults() {
		// action 1: clear
		ModelSearchResultEvent event = new ModelSearchResultEvent(null, 1);
		((IModelSearchEngine.ModelSearchQuery) query).getEngine().notifyListeners(event);
		results.clear();
	}
	
	public void finishSearch() {
		// action 3: search finished
		ModelSearchResultEvent event = new ModelSearchResultEvent(null, 3);
		((IModelSearchEngine.ModelSearchQuery) query).getEngine().notifyListeners(event);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getLabel() {
		// For a query labelled x with 2 entries this gives "x" (2 matches found), with the quotes
		// included.
		return "\"" + getQuery().getLabel() + "\" (" + results.size() +" matches found)";
	}

	@Override
	public ISearchQuery getQuery() {
		return query;
	}

	/**
	 * Returns the list itself, so later additions and clears show through to callers.
	 */
	public List<ModelSearchResultEntry> getResults() {
		return results;
	}

	@Override
	public String getTooltip() {
		return "\"" + getQuery().getLabel() + "\" (" + results.size() +" matches found)";
	}

	@Override
	public void removeListener(ISearchResultListener l) {
	}


}
