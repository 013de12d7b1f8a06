package com.syvilia.sct.json.transformation.model;

/**
 * A literal of an enumeration.
 */
public class JsonLiteral {

	/**
	 * The literal's name, the only thing kept about it.
	 */
	private String name;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}
}
