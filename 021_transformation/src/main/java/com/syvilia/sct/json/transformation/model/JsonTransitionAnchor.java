package com.syvilia.sct.json.transformation.model;

import java.util.Map;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * Where a transition meets its cell: an anchor by name with its arguments, e.g. dx and dy, the
 * offset from the cell's top left corner.
 */
public class JsonTransitionAnchor {

	private String name;

	/**
	 * Args such as "dx" and "dy" are kept untyped as Object. The name has a setter only.
	 */
	private Map<String, Object> args = CollectionLiterals.<String, Object>newHashMap();

	public void setName(final String name) {
		this.name = name;
	}

	public Map<String, Object> getArgs() {
		return this.args;
	}
}
