package com.syvilia.sct.json.transformation.model;

/**
 * The cell a transition leaves, by id, and where on it the transition starts.
 */
public class JsonTransitionSource {

	/**
	 * Must match the id of the cell the transition leaves.
	 */
	private String id;

	private JsonTransitionAnchor anchor;

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public JsonTransitionAnchor getAnchor() {
		return this.anchor;
	}

	public void setAnchor(final JsonTransitionAnchor anchor) {
		this.anchor = anchor;
	}
}
