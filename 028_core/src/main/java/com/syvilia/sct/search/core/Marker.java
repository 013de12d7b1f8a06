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

}
