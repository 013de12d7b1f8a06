/*
 * A label cell whose name lives under attrs["label"]["text"] instead of the "name" map used by
 * other cells.
 */
package com.syvilia.sct.json.transformation.model;

import java.util.Map;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonNodeLabel extends JsonCell {

	@Override
	public String getName() {
		final Map<String, Object> attrs = getAttrs();
		final Map<String, Object> label = attrs == null ? null : (Map<String, Object>) attrs.get("label");
		// Returns null when attrs, the label map or its text is missing.
		return label == null ? null : (String) label.get("text");
	}

	@Override
	public void setName(final String value) {
		final boolean _tripleEquals = (getAttrs() == null);
		if (_tripleEquals) {
			this.setAttrs(CollectionLiterals.<String, Object>newHashMap());
		}
		Map<String, Object> label = (Map<String, Object>) getAttrs().get("label");
		if (label == null) {
			label = CollectionLiterals.<String, Object>newHashMap();
			// The new map is stored before the text is put into it, so no second put is needed.
			getAttrs().put("label", label);
		}
		label.put("text", value);
	}

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
