package com.syvilia.sct.search.core.filter.sct;

import com.syvilia.sct.search.core.SearchEntry;
import com.syvilia.sct.search.core.filter.ModelFilter;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Holds the child filters added to a {@link LiteralFilter}; applying it
 * yields no result.
 */
public class LiteralRegExFilter extends ModelFilter {

	/**
	 * Returns null rather than an empty list; callers combining results must allow for that.
	 */
	@Override
	public List<SearchEntry> apply(EObject initValue, Object input) {
		return null;
	}

}
