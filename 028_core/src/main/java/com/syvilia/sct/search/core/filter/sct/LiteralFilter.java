/*
 * Passes each LiteralImpl input, wrapped in a SearchEntry, to the child filters held by an inner
 * LiteralRegExFilter. Any other input yields an empty list.
 */
package com.syvilia.sct.search.core.filter.sct;

import com.syvilia.base.expressions.expressions.impl.LiteralImpl;
import com.syvilia.sct.search.core.SearchEntry;
import com.syvilia.sct.search.core.filter.ModelFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Filter class for {@link LiteralImpl}s. Child filters are added to an
 * internal {@link LiteralRegExFilter}.
 */
public class LiteralFilter extends ModelFilter {

	private LiteralRegExFilter regExfilter;

	public LiteralFilter() {
		regExfilter = new LiteralRegExFilter();
	}

	/**
	 * Children go to the inner filter, so apply reaches them only through
	 * regExfilter.notifyChildren.
	 */
	@Override
	public void addChild(ModelFilter sibling) {
		regExfilter.addChild(sibling);
	}

	@Override
	public List<SearchEntry> apply(EObject initValue, Object input) {
		List<SearchEntry> returnList = new ArrayList<SearchEntry>();
		boolean isSearchEntry = (input instanceof SearchEntry);
		EObject object = isSearchEntry ? ((SearchEntry) input).getReference() : (EObject) input;
		if (object instanceof LiteralImpl) {
			SearchEntry searchEntry = new SearchEntry(object);
			returnList.addAll(regExfilter.notifyChildren(initValue, searchEntry));
		}
		return returnList;
	}

}
