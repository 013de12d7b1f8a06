/*
 * Wraps a set of EMF resources as a rerunnable background query for the Eclipse search view, and
 * each constructor pairs it with its own UIModelSearchResult. Candidates come from a list, a
 * single resource, or a SearchSelection that picks either the workspace or the current selection.
 * Each run empties the result, resets the filter function, hands the query to the engine and then
 * signals completion, while the result page adds entries as engine events arrive.
 */
package com.syvilia.sct.search.ui;

import com.google.common.collect.Lists;
import com.syvilia.sct.search.core.IModelSearchEngine;
import com.syvilia.sct.search.ui.utils.SearchUtils;

import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

public class UIModelSearchQuery extends IModelSearchEngine.ModelSearchQuery implements ISearchQuery {

	private UIModelSearchResult searchResult;
	private String label;

	public UIModelSearchQuery(List<Resource> candiates) {
		super(candiates);
		searchResult = new UIModelSearchResult(this);
	}

	public UIModelSearchQuery(Resource candiate) {
		this(Lists.newArrayList(candiate));
	}
	
	public UIModelSearchQuery(SearchSelection seletion){
		// The superclass call must come first, so it gets an empty list and the real candidates
		// are set once they are computed; a selection type other than 0 or 1 leaves the candidates
		// empty.
		super(Lists.<Resource>newArrayList());
		List<Resource> resources = Lists.newArrayList();
		switch (seletion.getSelectionType()) {
		// whole workspace
		case 0:
			resources = SearchUtils.getResources(ResourcesPlugin.getWorkspace());
			break;
		// current selection
		case 1:
			resources = SearchUtils.getResources(seletion.getSelection());
			break;
		}
		setCandidates(resources);
		searchResult = new UIModelSearchResult(this);
	}

	@Override
	public boolean canRerun() {
		return true;
	}

	@Override
	public boolean canRunInBackground() {
		return true;
	}

	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public ISearchResult getSearchResult() {
		return searchResult;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		// Clearing first keeps reruns from piling onto the previous matches, and the clear event
		// also empties the result tree.
		searchResult.clearResults();
		getFilterFunction().reset();
		try {
			getEngine().findResults(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchResult.finishSearch();	
		return Status.OK_STATUS;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
