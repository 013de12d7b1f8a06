package com.syvilia.sct.json.transformation.model;

/**
 * How a transition's line is routed: "normal" or "orthogonal" (rectilinear).
 */
public class JsonTransitionRouter {

	private String name;

	/**
	 * The name is fixed here; there is no setter.
	 */
	public JsonTransitionRouter(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
