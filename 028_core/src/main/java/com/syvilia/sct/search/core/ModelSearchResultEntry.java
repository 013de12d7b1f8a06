/*
 * Holds one search hit: the searched object (parent), the matched element or feature (result), and
 * the character ranges matched inside it. Equality compares these parts structurally, so
 * separately built entries for the same hit compare equal.
 */
package com.syvilia.sct.search.core;

import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ModelSearchResultEntry {
	private EObject parent;
	private EObject result;
	private List<Marker> marker;
	public ModelSearchResultEntry(EObject parent,EObject result) {
		// The default EMF BasicEList is mutable, which is what lets addMarker append to it.
		this(parent,result,new BasicEList<Marker>());
	}
	public ModelSearchResultEntry(EObject parent, EObject result,List<Marker> marker) {
		this.parent = parent;
		this.result = result;
		// The list is stored as passed, not copied, so later changes the caller makes to it show
		// through this entry.
		this.marker = marker;
	}

	public void addMarker(Marker marker) {
		this.marker.add(marker);
	}

	@Override
	public boolean equals(Object element) {
		if(element == null) {
			return false;
		}
		if(element instanceof ModelSearchResultEntry) {
			// EcoreUtil.equals compares feature by feature rather than by identity, and two nulls
			// count as equal.
			boolean parentEquals = EcoreUtil.equals(parent, ((ModelSearchResultEntry)element).getParent());
			boolean resultEquals = EcoreUtil.equals(result, ((ModelSearchResultEntry)element).getResult());
			// The results' containers are compared as well, so structurally equal results held by
			// different containers are told apart.
			boolean containerEquals = EcoreUtil.equals(result.eContainer(), ((ModelSearchResultEntry)element).getResult().eContainer());
			// Marker lists are compared in order, element by element, using Marker.equals on the
			// start and end offsets.
			boolean markerEquals = marker.equals(((ModelSearchResultEntry)element).getMarker());
			if(parentEquals && resultEquals && containerEquals && markerEquals) {
				return true;
			}
			return false;
		}
		return false;
	}

	public List<Marker> getMarker() {
		return marker;
	}

	public EObject getParent() {
		return parent;
	}

	public EObject getResult() {
		return result;
	}
}
