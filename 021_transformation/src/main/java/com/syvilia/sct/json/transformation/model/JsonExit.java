package com.syvilia.sct.json.transformation.model;

import java.util.List;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * Deserialized when the JSON "type" is "Exit". Like an entry, it embeds its node label first.
 */
public class JsonExit extends JsonCell {

	/**
	 * Ids of the embedded cells. The list starts empty, never null.
	 */
	private List<String> embeds = CollectionLiterals.<String>newArrayList();

	public List<String> getEmbeds() {
		return this.embeds;
	}
}
