/*
 * A complex type member whose features list holds its nested members, printed reflectively by
 * toString.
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
public class JsonComplexType extends JsonTypeMember {

	/**
	 * Starts empty but setFeatures can replace it with null or with a list shared with the caller.
	 */
	private List<JsonMember> features = CollectionLiterals.<JsonMember>newArrayList();

	@Pure
	public List<JsonMember> getFeatures() {
		return this.features;
	}

	public void setFeatures(final List<JsonMember> features) {
		this.features = features;
	}

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
