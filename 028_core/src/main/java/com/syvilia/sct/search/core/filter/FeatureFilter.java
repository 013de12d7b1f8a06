/*
 * A filter stage that turns an object into its named structural features. It forwards one entry
 * for each configured name that exists on the object's EClass and currently holds a non-null
 * value.
 */
package com.syvilia.sct.search.core.filter;

import com.syvilia.sct.search.core.SearchEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FeatureFilter extends ModelFilter {
	
	/**
	 * Because this is a set, duplicate names are ignored. HashSet iteration order is unspecified,
	 * so the order of the forwarded entries is unspecified too.
	 */
	private Set<String> featureList = new HashSet<String>();
	
	public FeatureFilter(){
	}

	public FeatureFilter(List<String> featureNames) {
		featureList.addAll(featureNames);
	}
	public FeatureFilter(String featureName) {
		featureList.add(featureName);
	}

	/**
	 * Returns the live backing set, so changes the caller makes to it alter this filter.
	 */
	public Set<String> add(String featureName) {
		featureList.add(featureName);
		return featureList;
	}

	@Override
	public List<SearchEntry> apply(EObject initValue,Object input) {
		List<SearchEntry> returnList = new ArrayList<SearchEntry>();
		boolean isSearchEntry = input instanceof SearchEntry;
		EObject object = isSearchEntry ? ((SearchEntry)input).getReference() : (EObject)input;
		for (String feature : this.featureList) {
			// Names that this EClass does not define are skipped rather than raising an error.
			EStructuralFeature eStructuralFeature = object.eClass().getEStructuralFeature(feature);
			if(eStructuralFeature == null) {
				continue;
			}
			Object featureValue = object.eGet(eStructuralFeature);
			// Only null is rejected, so an empty string or an empty list still passes.
			if(featureValue != null) {
				// The forwarded reference is the feature itself, not the object. Downstream stages
				// such as FeatureRegexFilter read the value back from initValue.
				SearchEntry searchEntry = new SearchEntry(object.eClass().getEStructuralFeature(feature));
				returnList.addAll(super.notifyChildren(initValue,searchEntry));
			}
		}
		return returnList;
	}

}
