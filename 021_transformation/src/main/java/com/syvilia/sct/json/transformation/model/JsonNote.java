/*
 * A note cell, selected by the "Note" type label; it inherits the label-based name handling and
 * adds no data.
 */
package com.syvilia.sct.json.transformation.model;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonNote extends JsonNodeLabel {

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
