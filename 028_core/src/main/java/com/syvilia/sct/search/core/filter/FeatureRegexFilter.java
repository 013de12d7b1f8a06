/*
 * A filter stage that matches a pattern against the value of a string attribute. Each non-empty
 * match is recorded as a Marker, and the entry is forwarded only when at least one match was
 * found. It expects its input to reference an EAttribute, as FeatureFilter produces, and reads
 * that attribute's value from the root object initValue.
 */
package com.syvilia.sct.search.core.filter;

import com.syvilia.sct.search.core.Marker;
import com.syvilia.sct.search.core.SearchEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class FeatureRegexFilter extends ModelFilter {
	

	public FeatureRegexFilter(Pattern pattern) {
		this.pattern = pattern;
	}

	public FeatureRegexFilter(String text) {
		// Plain text, case-sensitive, with * and ? as wildcards.
		pattern = new PatternBuilder(text,true,false).getPattern();
	}

	public FeatureRegexFilter(String text,
			boolean isCaseSensitive,boolean isRegexFilter) {
		pattern = new PatternBuilder(text,isCaseSensitive,isRegexFilter).getPattern();
	}
	/**
	 * When true, only a match starting at offset 0 counts, and scanning stops at the first match
	 * that starts anywhere else.
	 */
	private boolean shouldMatchBeginning = false;
	private Pattern pattern;

	@Override
	public List<SearchEntry> apply(EObject initValue,Object input) {
		List<SearchEntry> returnList = new ArrayList<SearchEntry>();
		boolean isSearchEntry = input instanceof SearchEntry;
		EObject object = isSearchEntry ? ((SearchEntry)input).getReference() : (EObject) input;
		// References that are not attributes, including whole objects and non-attribute features,
		// yield an empty list.
		if (!(object instanceof EAttribute)) {
			return returnList;
		}
		// The value is read from the root object, so the attribute must belong to initValue's
		// EClass.
		Object feature = initValue.eGet((EAttribute) object);
		if (!(feature instanceof String) || feature == null) {
			return returnList;
		}
		Matcher matcher = pattern.matcher((String) feature);
		boolean shouldForward = false;
		SearchEntry searchEntry = new SearchEntry(object);
		while(matcher.find()) {
			// Empty matches are skipped. For example, "a*" on "bab" finds empty matches at 0, 2
			// and 3 and "a" at 1, so only 1..2 becomes a marker.
			if(matcher.start() == matcher.end()) {
				continue;
			}
			if(this.shouldMatchBeginning) {
				// For example, "ab" on "abab" keeps the marker 0..2 and then stops at the match
				// starting at 2.
				if(!(matcher.start() == 0)) {
					break;
				}
			}
			if(!shouldForward) {
				shouldForward = true;
			}
			Marker marker = new Marker(matcher.start(), matcher.end());
			searchEntry.getMarker().add(marker);
		}
		if(shouldForward) {
			returnList.addAll(this.notifyChildren(initValue,searchEntry));
		}
		return returnList;
	}

	public void setShouldMatchBeginning(boolean shouldMatchBeginning) {
		this.shouldMatchBeginning  = shouldMatchBeginning;
	}

}
