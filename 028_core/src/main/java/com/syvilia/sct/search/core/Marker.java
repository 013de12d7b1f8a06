package com.syvilia.sct.search.core;

/**
 * Holds a start and end offset into a string value, as given by a regex match.
 */
public class Marker {
	private int endMarker;
	private int startMarker;

	public Marker(int startMarker, int endMarker) {
		this.endMarker = endMarker;
		this.startMarker = startMarker;
	}

	public int getEndMarker() {
		return endMarker;
	}

	public int getStartMarker() {
		return startMarker;
	}

	/**
	 * Markers of the same offsets are equal, so entries of the same hit compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		return object instanceof Marker && ((Marker) object).startMarker == startMarker && ((Marker) object).endMarker == endMarker;
	}

	@Override
	public int hashCode() {
		return 31 * startMarker + endMarker;
	}

}
