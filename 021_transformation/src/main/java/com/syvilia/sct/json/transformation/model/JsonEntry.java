/*
 * An entry cell, adding a kind string and the ids of embedded cells to the common cell data.
 */
package com.syvilia.sct.json.transformation.model;

import java.util.List;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonEntry extends JsonCell {

	private String entryKind;

	/**
	 * Ids of cells embedded in this entry; JsonGraph.findNodeLabel uses only the first one to
	 * locate the entry's label, and an empty list yields a null head.
	 */
	private List<String> embeds = CollectionLiterals.<String>newArrayList();

	@Pure
	public String getEntryKind() {
		return this.entryKind;
	}

	public void setEntryKind(final String entryKind) {
		this.entryKind = entryKind;
	}

	@Pure
	public List<String> getEmbeds() {
		return this.embeds;
	}

	public void setEmbeds(final List<String> embeds) {
		this.embeds = embeds;
	}

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
