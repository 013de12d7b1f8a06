/*
 * A diagram cell read from and written to JSON, holding common geometry, identity, parent link,
 * stacking value and a free-form attrs map. The name, fill, stroke, specification and
 * documentation properties are not fields; each getter and setter reaches into a nested map inside
 * attrs, such as attrs["name"]["text"] or attrs["body"]["fill"]. Getters tolerate missing maps by
 * returning null. Setters go through ensureAttrs so that writing works even after attrs was set to
 * null. Subclasses add type-specific data and may relocate where the name lives.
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
public class JsonCell {

	private JsonPosition position;
	/**
	 * Untyped so the nested attribute structure passes through unchanged; values reached by the
	 * accessors below must be maps or strings, or their casts throw ClassCastException.
	 */
	private Map<String, Object> attrs = CollectionLiterals.<String, Object>newHashMap();
	private JsonSize size;
	private String id;
	private String parent;
	private int z;

	public String getName() {
		// Returns null when attrs is null, has no "name" entry, or that entry has no "text" key.
		final Map<String, Object> nameMap = attrs == null ? null : (Map<String, Object>) attrs.get("name");
		return nameMap == null ? null : (String) nameMap.get("text");
	}

	public void setName(final String value) {
		// An existing name map is reused, so other keys already stored beside "text" survive the
		// update.
		Map<String, Object> nameMap = (Map<String, Object>) this.ensureAttrs().get("name");
		if (nameMap == null) {
			nameMap = CollectionLiterals.<String, Object>newHashMap();
		}
		nameMap.put("text", value);
		// Needed when the map was freshly created; re-putting an existing map is harmless.
		this.ensureAttrs().put("name", nameMap);
	}

	public String getFillColor() {
		// Fill and stroke share the same "body" map, so both getters return null when it is
		// absent.
		final Map<String, Object> attrBody = attrs == null ? null : (Map<String, Object>) attrs.get("body");
		if (attrBody != null) {
			final String fill = (String) attrBody.get("fill");
			return (fill);
		}
		return null;
	}

	public void setFillColor(final String hexColor) {
		// Reusing the body map keeps the other colour: setFillColor("#fff") then
		// setStrokeColor("#000") leaves body as {fill=#fff, stroke=#000}.
		Map<String, Object> body = (Map<String, Object>) this.ensureAttrs().get("body");
		if (body == null) {
			body = CollectionLiterals.<String, Object>newHashMap();
		}
		body.put("fill", hexColor);
		this.ensureAttrs().put("body", body);
	}

	public String getStrokeColor() {
		final Map<String, Object> attrBody = attrs == null ? null : (Map<String, Object>) attrs.get("body");
		if (attrBody != null) {
			final String stroke = (String) attrBody.get("stroke");
			return (stroke);
		}
		return null;
	}

	public void setStrokeColor(final String hexColor) {
		Map<String, Object> body = (Map<String, Object>) this.ensureAttrs().get("body");
		if (body == null) {
			body = CollectionLiterals.<String, Object>newHashMap();
		}
		body.put("stroke", hexColor);
		this.ensureAttrs().put("body", body);
	}

	public String getSpecification() {
		final Map<String, Object> spec = attrs == null ? null : (Map<String, Object>) attrs.get("specification");
		return spec == null ? null : (String) spec.get("text");
	}

	public void setSpecification(final String value) {
		Map<String, Object> spec = (Map<String, Object>) this.ensureAttrs().get("specification");
		if (spec == null) {
			spec = CollectionLiterals.<String, Object>newHashMap();
		}
		spec.put("text", value);
		this.ensureAttrs().put("specification", spec);
	}

	public String getDocumentation() {
		final Map<String, Object> doc = attrs == null ? null : (Map<String, Object>) attrs.get("documentation");
		return doc == null ? null : (String) doc.get("text");
	}

	public void setDocumentation(final String value) {
		Map<String, Object> doc = (Map<String, Object>) this.ensureAttrs().get("documentation");
		if (doc == null) {
			doc = CollectionLiterals.<String, Object>newHashMap();
		}
		doc.put("text", value);
		this.ensureAttrs().put("documentation", doc);
	}

	/**
	 * Lazily recreates the map because setAttrs can store null; every setter calls this instead of
	 * touching attrs directly.
	 */
	protected Map<String, Object> ensureAttrs() {
		Map<String, Object> _xblockexpression = null;
		{
			if (this.attrs == null) {
				this.attrs = CollectionLiterals.<String, Object>newHashMap();
			}
			_xblockexpression = this.attrs;
		}
		return _xblockexpression;
	}

	@Pure
	public JsonPosition getPosition() {
		return this.position;
	}

	public void setPosition(final JsonPosition position) {
		this.position = position;
	}

	@Pure
	public Map<String, Object> getAttrs() {
		return this.attrs;
	}

	public void setAttrs(final Map<String, Object> attrs) {
		this.attrs = attrs;
	}

	@Pure
	public JsonSize getSize() {
		return this.size;
	}

	public void setSize(final JsonSize size) {
		this.size = size;
	}

	@Pure
	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	@Pure
	public String getParent() {
		return this.parent;
	}

	public void setParent(final String parent) {
		this.parent = parent;
	}

	@Pure
	public int getZ() {
		return this.z;
	}

	public void setZ(final int z) {
		this.z = z;
	}

	@Override
	@Pure
	public String toString() {
		// Lists each field by hand; subclasses override this with a reflective field dump instead.
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("position", this.position);
		b.add("attrs", this.attrs);
		b.add("size", this.size);
		b.add("id", this.id);
		b.add("parent", this.parent);
		b.add("z", this.z);
		return b.toString();
	}
}
