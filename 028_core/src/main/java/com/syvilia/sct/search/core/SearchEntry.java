/*
 * Holds an intermediate filter result: an EObject reference plus the markers gathered for it,
 * which TransformFunction later turns into ModelSearchResultEntry objects.
 */
package com.syvilia.sct.search.core;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class SearchEntry {
	private EObject reference;
	private List<Marker> marker;
	public SearchEntry(EObject reference) {
		this.reference = reference;
		// The list starts empty and mutable, and filters append markers through getMarker().
		this.marker = Lists.newArrayList();
	}
	public List<Marker> getMarker() {
		return marker;
	}
	public EObject getReference() {
		return reference;
	}
	
	
}
