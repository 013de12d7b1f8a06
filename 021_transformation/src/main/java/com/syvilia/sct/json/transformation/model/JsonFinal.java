/*
 * A final-state cell, a marker subtype selected by the "Final" type label that adds no data of its
 * own.
 */
package com.syvilia.sct.json.transformation.model;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonFinal extends JsonCell {

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
