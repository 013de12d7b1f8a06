package com.syvilia.sct.json.transformation.model;

/**
 * A named member of the types part: a package, complex type or enumeration, told apart by the JSON
 * "type".
 */
public class JsonTypeMember {

	/**
	 * The JSON "type", not this name, tells the kinds apart.
	 */
	private String name;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}
}
