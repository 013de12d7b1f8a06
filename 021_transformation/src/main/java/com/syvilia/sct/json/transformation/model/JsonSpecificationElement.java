/*
 * Adds a show/hide flag for the specification on top of the JsonCell attribute map, kept under
 * attrs, then "specification", then "show". The getter reads that path with a null check at each
 * level, and the setter creates any missing maps, so both work on a cell whose attrs are still
 * null.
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
public class JsonSpecificationElement extends JsonCell {

	/**
	 * Any missing level yields true, so an element with no attrs, no "specification" map or no
	 * "show" entry counts as shown.
	 */
	public boolean getShowSpecification() {
		Boolean _xblockexpression = null;
		{
			final Map<String, Object> attrs = this.getAttrs();
			Object _get = null;
			if (attrs!=null) {
				_get=attrs.get("specification");
			}
			final Map<String, Object> specificationValue = ((Map<String, Object>) _get);
			Object _get_1 = null;
			if (specificationValue!=null) {
				_get_1=specificationValue.get("show");
			}
			final Boolean showValue = ((Boolean) _get_1);
			Boolean _xifexpression = null;
			boolean _tripleNotEquals = (showValue != null);
			if (_tripleNotEquals) {
				_xifexpression = showValue;
			} else {
				_xifexpression = Boolean.valueOf(true);
			}
			_xblockexpression = _xifexpression;
		}
		return (boolean)_xblockexpression;
	}

	public void setShowSpecification(final boolean value) {
		final Map<String, Object> attrs = this.getAttrs();
		final boolean isNull = (attrs == null);
		if (isNull) {
			this.setAttrs(CollectionLiterals.newHashMap());
		}
		Object _get = this.getAttrs().get("specification");
		Map<String, Object> specification = ((Map<String, Object>) _get);
		// An existing "specification" map is reused and only its "show" entry is replaced, so
		// other keys in it survive.
		boolean _tripleEquals = (specification == null);
		if (_tripleEquals) {
			specification = CollectionLiterals.newHashMap();
			this.getAttrs().put("specification", specification);
		}
		specification.put("show", value);
	}

	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
