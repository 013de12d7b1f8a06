/*
 * An immutable message for search listeners: a result list plus an action code telling the
 * receiver what to do with it.
 */
package com.syvilia.sct.search.core;

import java.util.List;

public class ModelSearchResultEvent {
	/**
	 * These are the action codes for getAction; the constructor accepts any int and does not check
	 * for the range 0 to 3.
	 */
	public final static int NOTHING = 0;
	public final static int CLEAR = 1;
	public final static int SHOW_ALL = 2;
	public final static int SHOW_FIRST = 3;
	private final List<ModelSearchResultEntry> searchResults;
	private final int action;
	public ModelSearchResultEvent(List<ModelSearchResultEntry> searchResults) {
		this(searchResults,NOTHING);
	}
	public ModelSearchResultEvent(List<ModelSearchResultEntry> searchResults,int action) {
		this.searchResults = searchResults;
		this.action = action;
	}
	public int getAction() {
		return action;
	}
	public List<ModelSearchResultEntry> getSearchResult() {
		return searchResults;
	}
}
