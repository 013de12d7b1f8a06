/*
 * The top-level JSON document, pairing the cell graph with the type definitions;
 * JsonHandler.fromJson always produces this class.
 */
package com.syvilia.sct.json.transformation.model;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonRoot {

	/**
	 * Either part may be null when the JSON omits it.
	 */
	private JsonGraph graph;
	private JsonTypes types;

	@Pure
	public JsonGraph getGraph() {
		return this.graph;
	}

	public void setGraph(final JsonGraph graph) {
		this.graph = graph;
	}

	@Pure
	public JsonTypes getTypes() {
		return this.types;
	}

	public void setTypes(final JsonTypes types) {
		this.types = types;
	}

	@Override
	@Pure
	public String toString() {
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("graph", this.graph);
		b.add("types", this.types);
		return b.toString();
	}
}
