/*
 * Searches EMF resources for model elements that match a filter, and tells registered listeners
 * about the matches. The query method passes each candidate resource in turn to the per-resource
 * overload. That overload walks every object the resource contains, at any depth, and applies the
 * filter to each one. It then maps the filter's search entries to result entries. Listeners are
 * notified once for each resource that yields matches, so one query can fire several events before
 * the combined list is returned.
 */
package com.syvilia.sct.search.core.impl;

import com.google.inject.Singleton;
import com.syvilia.sct.search.core.IModelSearchEngine;
import com.syvilia.sct.search.core.IModelSearchResultListener;
import com.syvilia.sct.search.core.ModelSearchResultEntry;
import com.syvilia.sct.search.core.ModelSearchResultEvent;
import com.syvilia.sct.search.core.SearchEntry;
import com.syvilia.sct.search.core.filter.ModelFilter;
import com.syvilia.sct.search.core.filter.TransformFunction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * This is default implementation of the {@link IModelSearchEngine}. It allows
 * plugins etc. to add listeners to the search engine, which then will be
 * notified.
 * 
 */
@Singleton
public class DefaultModelSearchEngine implements IModelSearchEngine {
	
	/**
	 * Both notify methods read this set, so a listener added twice gets only one notification per
	 * event.
	 */
	private Set<IModelSearchResultListener> listeners = new HashSet<IModelSearchResultListener>();

	@Override
	public void addListener(IModelSearchResultListener l) {
		
		listeners.add(l);
	}

	@Override
	public List<ModelSearchResultEntry> findResults(ModelSearchQuery query) throws Exception{
		
		// A null query fails here, before any candidate resource is read.
		Assert.isNotNull(query);
		List<ModelSearchResultEntry> matches = new ArrayList<ModelSearchResultEntry>();
		
		List<Resource> candiates = query.getCandidates();
		ModelFilter filterFunction = query.getFilterFunction();
		
		for (Resource resource : candiates) {
			// Results follow the order of the candidate list.
			matches.addAll(findResults(resource,filterFunction));
		}
		
		return matches;
	}
	
	protected List<ModelSearchResultEntry> findResults(Resource resource, ModelFilter filter) {
		
		List<ModelSearchResultEntry> matches = new ArrayList<ModelSearchResultEntry>();
		TreeIterator<EObject> contents = resource.getAllContents();
		
		while(contents.hasNext()){
			
			EObject content = contents.next();
			List<SearchEntry> results = filter.apply(content);
			
			// maps the search entries to a list of model search result entries
			TransformFunction transform = new TransformFunction(content);
			List<ModelSearchResultEntry> apply = transform.apply(results);
			matches.addAll(apply);
		}
		
		// Resources with no matches fire no event.
		if(matches.size() > 0){
			notifyListeners(matches);
		}
		
		return matches;
	}

	@Override
	public void notifyListeners(List<ModelSearchResultEntry> matches) {
		
		// One event carries all of this resource's matches.
		ModelSearchResultEvent event = new ModelSearchResultEvent(matches);
		for (IModelSearchResultListener listener : listeners) {
			listener.notify(event);
		}
	}

	@Override
	public void notifyListeners(ModelSearchResultEvent ev) {
		
		for (IModelSearchResultListener listener : listeners) {
			listener.notify(ev);
		}
	}

	@Override
	public void removeListener(IModelSearchResultListener l) {
		
		listeners.remove(l);
	}
}
