/*
 * Holds the list of JsonPackage objects in a single field, starting as an empty mutable list, with
 * plain accessors and a toString that prints the list.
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
public class JsonTypes {
	
	/**
	 * The getter returns this same list, so adding to it changes the stored packages, while
	 * setPackages swaps in a new reference.
	 */
	private List<JsonPackage> packages = CollectionLiterals.<JsonPackage>newArrayList();
	
	@Pure
	public List<JsonPackage> getPackages() {
		return this.packages;
	}
	
	public void setPackages(final List<JsonPackage> packages) {
		this.packages = packages;
	}
	
	@Override
	@Pure
	public String toString() {
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("packages", this.packages);
		return b.toString();
	}
}
