/*
 * Models a transition between cells: source, target, router, bend vertices, and a list of label
 * maps whose position in the list decides what text they carry. The first label holds the
 * specification under attrs.text.text and its placement under position.distance and
 * position.offset; the second holds the priority under attrs.label.text; the fourth holds the
 * documentation under attrs.text.text. Getters walk these nested maps with a null check at each
 * level and return null when any level is missing. Setters first pad the label list and create
 * missing maps, so they work on a transition that has no labels yet.
 */
package com.syvilia.sct.json.transformation.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonTransition extends JsonSpecificationElement {
	
	private JsonTransitionSource source;
	
	private JsonTransitionTarget target;
	
	private JsonTransitionRouter router;
	
	/**
	 * Starts empty; the index of an entry decides its meaning, as laid out by the accessors below.
	 */
	private List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
	
	/**
	 * Starts as an empty mutable list; the getter hands out this same list, so a caller that edits
	 * it changes the transition.
	 */
	private List<JsonPosition> vertices = CollectionLiterals.newArrayList();
	
	@Override
	public String getSpecification() {
		String _xblockexpression = null;
		{
	        // head gives null on an empty list, so a transition without labels has a null
	        // specification.
	        final Map<String, Object> labels = IterableExtensions.<Map<String, Object>>head(this.labels);
	        Object _get = null;
	        if (labels!=null) {
	        	_get=labels.get("attrs");
	        }
	        final Map<String, Object> attrs = ((Map<String, Object>) _get);
	        Object _get_1 = null;
	        if (attrs!=null) {
	        	_get_1=attrs.get("text");
	        }
	        final Map<String, Object> innerText = ((Map<String, Object>) _get_1);
	        Object _get_2 = null;
	        if (innerText!=null) {
	        	_get_2=innerText.get("text");
	        }
	        _xblockexpression = ((String) _get_2);
		}
		return _xblockexpression;
	}
	
	@Override
	public void setSpecification(final String value) {
		// Only an empty list gets a new label, since the specification is read from and written to
		// the first label only; existing maps along the path are reused and only the innermost
		// "text" value is replaced.
		final int size = this.labels.size();
		final boolean isEmpty = (size == 0);
		if (isEmpty) {
			HashMap<String, Object> newLabel = new HashMap<String, Object>();
			this.labels.add(newLabel);
		}
		final Map<String, Object> label = IterableExtensions.<Map<String, Object>>head(this.labels);
		Object _get = label.get("attrs");
		Map<String, Object> attrs = ((Map<String, Object>) _get);
		boolean _tripleEquals = (attrs == null);
		if (_tripleEquals) {
			attrs = CollectionLiterals.newHashMap();
			label.put("attrs", attrs);
		}
		Object _get_1 = attrs.get("text");
		Map<String, Object> innerText = ((Map<String, Object>) _get_1);
		boolean _tripleEquals_1 = (innerText == null);
		if (_tripleEquals_1) {
			innerText = CollectionLiterals.newHashMap();
			attrs.put("text", innerText);
		}
		if (innerText!=null) {
			innerText.put("text", value);
		}
	}
	
	/**
	 * Reads position.distance of the first label as a Double; null when the label, the position
	 * map or the distance is missing.
	 */
	public Double getLabelDistance() {
		Double _xblockexpression = null;
		{
	        final Map<String, Object> labels = IterableExtensions.<Map<String, Object>>head(this.labels);
	        Object _get = null;
	        if (labels!=null) {
	        	_get=labels.get("position");
	        }
	        final Map<String, Object> position = ((Map<String, Object>) _get);
	        Object _get_1 = null;
	        if (position!=null) {
	        	_get_1=position.get("distance");
	        }
	        _xblockexpression = ((Double) _get_1);
		}
		return _xblockexpression;
	}
	
	/**
	 * Shares the first label's "position" map with setLabelOffset, so setting the distance keeps a
	 * stored offset and the other way round.
	 */
	public void setLabelDistance(final Double value) {
		final int size = this.labels.size();
		final boolean isEmpty = (size == 0);
		if (isEmpty) {
			HashMap<String, Object> newLabel = new HashMap<String, Object>();
			this.labels.add(newLabel);
		}
		final Map<String, Object> label = IterableExtensions.<Map<String, Object>>head(this.labels);
		Object _get = label.get("position");
		Map<String, Object> position = ((Map<String, Object>) _get);
		boolean _tripleEquals = (position == null);
		if (_tripleEquals) {
			position = CollectionLiterals.newHashMap();
			label.put("position", position);
		}
		position.put("distance", value);
	}
	
	public void setLabelOffset(final String value) {
		final int size = this.labels.size();
		final boolean isEmpty = (size == 0);
		if (isEmpty) {
			HashMap<String, Object> newLabel = new HashMap<String, Object>();
			this.labels.add(newLabel);
		}
		final Map<String, Object> label = IterableExtensions.<Map<String, Object>>head(this.labels);
		Object _get = label.get("position");
		Map<String, Object> position = ((Map<String, Object>) _get);
		boolean _tripleEquals = (position == null);
		if (_tripleEquals) {
			position = CollectionLiterals.newHashMap();
			label.put("position", position);
		}
		// "x;y" is stored as a point, anything else as a single number
		final String[] offset = value.split(";");
		// For example "3.5;-2" splits into two parts and becomes {x=3.5, y=-2.0}, while "12" gives
		// one part and is stored as the Double 12.0; a string with three parts such as "1;2;3"
		// goes to parseDouble whole and throws NumberFormatException.
		final int length = offset.length;
		final boolean isPoint = (length == 2);
		if (isPoint) {
			HashMap<String, Double> offsetAsPoint = CollectionLiterals.newHashMap();
			offsetAsPoint.put("x", Double.parseDouble(offset[0]));
			offsetAsPoint.put("y", Double.parseDouble(offset[1]));
			position.put("offset", offsetAsPoint);
		} else {
			position.put("offset", Double.parseDouble(value));
		}
	}
	
	public String getLabelOffset() {
		final Map<String, Object> labels = IterableExtensions.<Map<String, Object>>head(this.labels);
		Object _get = null;
		if (labels!=null) {
			_get=labels.get("position");
		}
		final Map<String, Object> position = ((Map<String, Object>) _get);
		Object _get_1 = null;
		if (position!=null) {
			_get_1=position.get("offset");
		}
		final Object offset = _get_1;
		// A point map is turned back into "x;y" from the string forms of its two values, so
		// {x=3.5, y=-2.0} reads as "3.5;-2.0"; a plain number goes through string concatenation,
		// so 12.0 reads as "12.0".
		if ((offset instanceof Map)) {
			return (("" + ((Object)((Map<String, Object>)offset).get("x"))) + ";" + ((Object)((Map<String, Object>)offset).get("y")));
		}
		return ("" + offset);
	}
	
	// the second label holds the priority
	public String getPriority() {
		// With fewer than two labels there is no priority label, so null is returned before index
		// 1 is read.
		final int size = this.labels.size();
		final boolean isShort = (size < 2);
		if (isShort) {
			return null;
		}
		final Map<String, Object> labels = this.labels.get(1);
		Object _get = null;
		if (labels!=null) {
			_get=labels.get("attrs");
		}
		final Map<String, Object> attrs = ((Map<String, Object>) _get);
		Object _get_1 = null;
		if (attrs!=null) {
			_get_1=attrs.get("label");
		}
		final Map<String, Object> innerText = ((Map<String, Object>) _get_1);
		Object _get_2 = null;
		if (innerText!=null) {
			_get_2=innerText.get("text");
		}
		final Object value = _get_2;
		if ((value == null)) {
			return null;
		} else {
			if ((value instanceof String)) {
				return ((String)value);
			} else {
				// Numbers are cut to an int, so a stored Double 2.0 gives "2" and 2.7 also gives
				// "2".
				if ((value instanceof Number)) {
					final int intValue = ((Number)value).intValue();
					return String.valueOf(intValue);
				}
			}
		}
		return String.valueOf(value);
	}
	
	public void setPriority(final String value) {
		// Pads with empty label maps until index 1 exists, which also creates an empty first label
		// when the list was empty.
		while((this.labels.size() < 2)) {
			HashMap<String, Object> newLabel = new HashMap<String, Object>();
			this.labels.add(newLabel);
		}
		final Map<String, Object> label = this.labels.get(1);
		Object _get = label.get("attrs");
		Map<String, Object> attrs = ((Map<String, Object>) _get);
		boolean _tripleEquals = (attrs == null);
		if (_tripleEquals) {
			attrs = CollectionLiterals.newHashMap();
			label.put("attrs", attrs);
		}
		Object _get_1 = attrs.get("label");
		Map<String, Object> innerText = ((Map<String, Object>) _get_1);
		boolean _tripleEquals_1 = (innerText == null);
		if (_tripleEquals_1) {
			innerText = CollectionLiterals.newHashMap();
			attrs.put("label", innerText);
		}
		// A numeric string is stored as an Integer, for example "3" becomes 3; parseInt throws
		// NumberFormatException for anything else, null included, and then the raw string is
		// stored instead, while any other throwable is rethrown unchanged.
		try {
			if (innerText!=null) {
				innerText.put("text", Integer.parseInt(value));
			}
		} catch (final Throwable _t) {
			if (_t instanceof NumberFormatException) {
				if (innerText!=null) {
					innerText.put("text", value);
				}
			} else {
				throw Exceptions.sneakyThrow(_t);
			}
		}
	}
	
	// the fourth label holds the documentation
	@Override
	public String getDocumentation() {
		String _xblockexpression = null;
		{
			final int size = this.labels.size();
			// Documentation sits in the fourth label, so fewer than four labels means none is
			// stored.
			final boolean isShort = (size < 4);
			if (isShort) {
				return null;
			}
			final Map<String, Object> labels = this.labels.get(3);
			Object _get = null;
			if (labels!=null) {
				_get=labels.get("attrs");
			}
			final Map<String, Object> attrs = ((Map<String, Object>) _get);
			Object _get_1 = null;
			if (attrs!=null) {
				_get_1=attrs.get("text");
			}
			final Map<String, Object> innerText = ((Map<String, Object>) _get_1);
			Object _get_2 = null;
			if (innerText!=null) {
				_get_2=innerText.get("text");
			}
			_xblockexpression = ((String) _get_2);
		}
		return _xblockexpression;
	}
	
	@Override
	public void setDocumentation(final String value) {
		// Pads with empty label maps up to index 3, so documentation set on a bare transition
		// leaves three empty labels before it, and getPriority on those returns null.
		while((this.labels.size() < 4)) {
			HashMap<String, Object> newLabel = new HashMap<String, Object>();
			this.labels.add(newLabel);
		}
		final Map<String, Object> label = this.labels.get(3);
		Object _get = label.get("attrs");
		Map<String, Object> attrs = ((Map<String, Object>) _get);
		boolean _tripleEquals = (attrs == null);
		if (_tripleEquals) {
			attrs = CollectionLiterals.newHashMap();
			label.put("attrs", attrs);
		}
		Object _get_1 = attrs.get("text");
		Map<String, Object> innerText = ((Map<String, Object>) _get_1);
		boolean _tripleEquals_1 = (innerText == null);
		if (_tripleEquals_1) {
			innerText = CollectionLiterals.newHashMap();
			attrs.put("text", innerText);
		}
		if (innerText!=null) {
			innerText.put("text", value);
		}
	}
	
	/**
	 * A transition with no source gives a null id rather than failing.
	 */
	public String getSourceId() {
		String id = null;
		if (source != null) {
			id = source.getId();
		}
		return id;
	}
	
	public String getTargetId() {
		return target.getId();
	}
	
	@Pure
	public JsonTransitionSource getSource() {
		return this.source;
	}
	
	public void setSource(final JsonTransitionSource source) {
		this.source = source;
	}
	
	@Pure
	public JsonTransitionTarget getTarget() {
		return this.target;
	}
	
	public void setTarget(final JsonTransitionTarget target) {
		this.target = target;
	}
	
	@Pure
	public JsonTransitionRouter getRouter() {
		return this.router;
	}
	
	public void setRouter(final JsonTransitionRouter router) {
		this.router = router;
	}
	
	@Pure
	public List<Map<String, Object>> getLabels() {
		return this.labels;
	}
	
	/**
	 * Replaces the list reference; the label accessors then read and pad whatever list was passed
	 * in.
	 */
	public void setLabels(final List<Map<String, Object>> labels) {
		this.labels = labels;
	}
	
	@Pure
	public List<JsonPosition> getVertices() {
		return this.vertices;
	}
	
	public void setVertices(final List<JsonPosition> vertices) {
		this.vertices = vertices;
	}
	
	@Override
	@Pure
	public String toString() {
		return new ToStringBuilder(this).addAllFields().toString();
	}
}
