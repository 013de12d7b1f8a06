/*
 * A package type member that groups further type members, so packages, complex types and
 * enumerations can nest to any depth.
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
public class JsonPackage extends JsonTypeMember {

	/**
	 * Its elements are polymorphic and are resolved through the "type" label registered in
	 * JsonHandler.
	 */
	private List<JsonTypeMember> members = CollectionLiterals.<JsonTypeMember>newArrayList();

	@Pure
	public List<JsonTypeMember> getMembers() {
		return this.members;
	}

	public void setMembers(final List<JsonTypeMember> members) {
		this.members = members;
	}

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
