/*
 * Declares the search engine contract and the query object handed to it. A ModelSearchQuery
 * bundles the candidate resources, a filter tree and an engine instance obtained from Guice.
 * Callers build a query, optionally replace its filter, and pass it to findResults. The engine
 * keeps a set of IModelSearchResultListener objects, and the notifyListeners overloads deliver
 * either a plain result list or a ModelSearchResultEvent to them.
 */
package com.syvilia.sct.search.core;

import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.ImplementedBy;
import com.google.inject.Injector;
import com.syvilia.sct.search.core.filter.ModelFilter;
import com.syvilia.sct.search.core.filter.NoFilter;
import com.syvilia.sct.search.core.impl.DefaultModelSearchEngine;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * With no module binding the interface, Guice's just-in-time binding uses this annotation to
 * supply DefaultModelSearchEngine, which the query constructor depends on.
 */
@ImplementedBy(DefaultModelSearchEngine.class)
public interface IModelSearchEngine {
	public static class ModelSearchQuery {

		private IModelSearchEngine engine;
		private List<Resource> candidates;
		private ModelFilter filterFunction;
		public ModelSearchQuery(List<Resource> candidates) {
			// Each query creates its own module-less injector, so the engine comes only from the
			// @ImplementedBy default.
			Injector injector = Guice.createInjector();
			engine = injector.getInstance(IModelSearchEngine.class);
			this.candidates = candidates;
			// The default NoFilter forwards every object as a SearchEntry without markers.
			filterFunction = new NoFilter();
		}

		public ModelSearchQuery(Resource candidate) {
			// Wraps the single resource in a mutable one-element list.
			this(Lists.newArrayList(candidate));
		}
		
		public List<Resource> getCandidates() {
			return candidates;
		}
		
		public IModelSearchEngine getEngine() {
			return engine;
		}

		public ModelFilter getFilterFunction() {
			return filterFunction;
		}

		public void setCandidates(List<Resource> candidates) {
			this.candidates = candidates;
		}
		
		public void setFilterFunction(ModelFilter filterFunction) {
			// Eclipse Assert throws on null, so getFilterFunction never returns null;
			// setCandidates has no such check.
			Assert.isNotNull(filterFunction);
			this.filterFunction = filterFunction;
		}

	}
	void addListener(IModelSearchResultListener listener);
	void removeListener(IModelSearchResultListener listener);
	List<ModelSearchResultEntry> findResults(ModelSearchQuery query) throws Exception;
	
	void notifyListeners(List<ModelSearchResultEntry> updateEntries);
	
	void notifyListeners(ModelSearchResultEvent event);
	
	
}
