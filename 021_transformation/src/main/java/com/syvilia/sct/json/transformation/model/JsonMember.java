package com.syvilia.sct.json.transformation.model;

/**
 * A feature of a complex type: its name and the name of its type.
 */
public class JsonMember {

	private String name;

	/**
	 * The type is held by its name only, not as a reference.
	 */
	private String type;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}
}
