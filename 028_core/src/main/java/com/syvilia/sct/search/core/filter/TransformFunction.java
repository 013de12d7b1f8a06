/*
 * Converts the SearchEntry list from a filter tree into ModelSearchResultEntry objects for one
 * searched object (parent). Entries without markers become one result each. Markers on a string
 * attribute are grouped, so each result covers hits that lie close together on the same line of
 * text.
 */
package com.syvilia.sct.search.core.filter;

import com.google.common.base.Function;
import com.syvilia.sct.search.core.Marker;
import com.syvilia.sct.search.core.ModelSearchResultEntry;
import com.syvilia.sct.search.core.SearchEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class TransformFunction implements Function<List<SearchEntry>, List<ModelSearchResultEntry>> {

	/**
	 * This must be the object the filter tree ran on, because attribute values are read back from
	 * it.
	 */
	private EObject parent;

	public TransformFunction(EObject parent) {
		this.parent = parent;
	}

	@Override
	public List<ModelSearchResultEntry> apply(List<SearchEntry> input) {
		List<ModelSearchResultEntry> returnList = new ArrayList<ModelSearchResultEntry>();
		for (SearchEntry node : input) {
			// Markerless entries, such as class or feature matches, map one to one onto results.
			if (node.getMarker().size() == 0) {
				returnList.add(new ModelSearchResultEntry(parent, node.getReference()));
				continue;
			}
			// Marked entries whose reference is not an EAttribute, or whose value is not a String,
			// produce no result.
			if (node.getReference() instanceof EAttribute) {
				List<Marker> marker = node.getMarker();

				Object eGet = parent.eGet((EStructuralFeature) node.getReference());
				if (eGet instanceof String) {
					int newLinePos = -1, startpos = 0;
					String featureText = (String) eGet;
					if (marker.size() > 0) {
						// newLinePos is the first newline at or after the end of the first marker;
						// when there is none, it falls back to the text length.
						newLinePos = featureText.indexOf('\n', marker.get(0).getEndMarker());
					}
					if (newLinePos == -1) {
						newLinePos = featureText.length();
					}
					ModelSearchResultEntry entry = null;

					for (Iterator<Marker> iterator = marker.iterator(); iterator.hasNext();) {
						Marker marker2 = iterator.next();
						if (entry == null) {
							entry = new ModelSearchResultEntry(parent, node.getReference());
							startpos = marker2.getStartMarker();
							entry.addMarker(marker2);
							// Every branch adds the open group once the iterator is exhausted, so
							// the last group is emitted exactly once.
							if (!iterator.hasNext()) {
								returnList.add(entry);
							}
							continue;
						}
						// A marker joins the current group when its end lies less than 120
						// characters after the group start and it starts before newLinePos. With a
						// group start of 10, a marker at 50..55 joins, while one ending at 135
						// starts a new group.
						if (marker2.getEndMarker() - startpos < 120 && marker2.getStartMarker() < newLinePos) {
							entry.addMarker(marker2);
							if (!iterator.hasNext()) {
								returnList.add(entry);
							}
						} else {
							returnList.add(entry);
							entry = new ModelSearchResultEntry(parent, node.getReference());
							entry.addMarker(marker2);
							if (!iterator.hasNext()) {
								returnList.add(entry);
							}
							// After a split, the group start is set to the marker's end rather
							// than its start, so the 120-character window is measured from there.
							startpos = marker2.getEndMarker();
							if (marker2.getStartMarker() >= newLinePos) {
								// When the marker lies at or past newLinePos, the search moves on
								// to the next newline, one line per split, and -1 again becomes
								// the text length.
								newLinePos = featureText.indexOf('\n', ++newLinePos);
								if (newLinePos == -1) {
									newLinePos = featureText.length();
								}
							}
						}

					}
				}
			}
		}
		return returnList;
	}

}
