/*
 * Marks a synchronization cell as its own JsonCell subtype, with no state beyond JsonCell and a
 * reflective all-fields toString.
 */
package com.syvilia.sct.json.transformation.model;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonSynchronization extends JsonCell {

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
