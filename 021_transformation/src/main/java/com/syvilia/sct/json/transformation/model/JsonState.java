package com.syvilia.sct.json.transformation.model;

import java.util.List;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * Deserialized when the JSON "type" is "State": its regions and transitions are embedded, and its
 * regions are laid out "horizontal" or "vertical".
 */
public class JsonState extends JsonSpecificationElement {

	/**
	 * The setter does not check the value against "horizontal" or "vertical".
	 */
	private String regionLayout;

	/**
	 * Starts empty, never null.
	 */
	private List<String> embeds = CollectionLiterals.<String>newArrayList();

	public String getRegionLayout() {
		return this.regionLayout;
	}

	public void setRegionLayout(final String regionLayout) {
		this.regionLayout = regionLayout;
	}

	public List<String> getEmbeds() {
		return this.embeds;
	}
}
