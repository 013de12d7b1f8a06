/*
 * A pass-through stage that wraps its input's object in a fresh SearchEntry, dropping earlier
 * markers, and forwards it; as a leaf it returns exactly one entry.
 */
package com.syvilia.sct.search.core.filter;

import com.syvilia.sct.search.core.SearchEntry;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class NoFilter extends ModelFilter {

	@Override
	public List<SearchEntry> apply(EObject initValue,Object input) {
		boolean isSearchEntry = input instanceof SearchEntry;
		EObject object = isSearchEntry ? ((SearchEntry)input).getReference() : (EObject)input;
		SearchEntry searchEntry = new SearchEntry(object);
		return this.notifyChildren(initValue,searchEntry);
	}

}
