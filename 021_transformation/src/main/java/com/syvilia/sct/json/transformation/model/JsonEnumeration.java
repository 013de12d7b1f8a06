/*
 * An enumeration type member whose literals list holds its values, printed reflectively by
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
public class JsonEnumeration extends JsonTypeMember {

	/**
	 * Starts empty; the setter stores whatever list it is given, including null.
	 */
	private List<JsonLiteral> literals = CollectionLiterals.<JsonLiteral>newArrayList();

	@Pure
	public List<JsonLiteral> getLiterals() {
		return this.literals;
	}

	public void setLiterals(final List<JsonLiteral> literals) {
		this.literals = literals;
	}

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
