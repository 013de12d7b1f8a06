/*
 * Callback through which the search engine passes ModelSearchResultEvent objects to observers.
 */
package com.syvilia.sct.search.core;

public interface IModelSearchResultListener {
	void notify(ModelSearchResultEvent event);
}
