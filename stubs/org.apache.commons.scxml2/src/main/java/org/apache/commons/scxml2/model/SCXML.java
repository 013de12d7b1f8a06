/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a parsed SCXML document,
 * holding the model of Commons SCXML 0.9. Only the members the code calls.
 */
package org.apache.commons.scxml2.model;

public class SCXML {

	private final org.apache.commons.scxml.model.SCXML model;

	public SCXML(org.apache.commons.scxml.model.SCXML model) {
		this.model = model;
	}

	/**
	 * The 0.9 model, which the stand-in's executor runs.
	 */
	public org.apache.commons.scxml.model.SCXML getModel() {
		return model;
	}
}
