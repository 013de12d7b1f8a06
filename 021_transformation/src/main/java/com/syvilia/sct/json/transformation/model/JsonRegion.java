package com.syvilia.sct.json.transformation.model;

import java.util.List;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * Deserialized when the JSON "type" is "Region". Its children name it as their parent; embeds lists
 * their ids too. The priority orders a composite's regions, starting with 1.
 */
public class JsonRegion extends JsonCell {

	/**
	 * Stored as a string but set from an int, so 2 becomes "2".
	 */
	private String priority;

	/**
	 * Starts empty, never null.
	 */
	private List<String> embeds = CollectionLiterals.<String>newArrayList();

	public String getPriority() {
		return this.priority;
	}

	public void setPriority(final int priority) {
		this.priority = String.valueOf(priority);
	}

	public List<String> getEmbeds() {
		return this.embeds;
	}
}
