/*
 * Holds a width and a height as doubles, with plain accessors and a toString that prints both
 * fields; EMPTY is a ready zero-sized instance.
 */
package com.syvilia.sct.json.transformation.model;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonSize {
	
	/**
	 * The double-arrow operator creates the instance, runs the block on it to set both sides to 0,
	 * and returns that same instance as the constant.
	 */
	public static final JsonSize EMPTY = ObjectExtensions.<JsonSize>operator_doubleArrow(
		new JsonSize(),
		new Procedure1<JsonSize>() {
			public void apply(final JsonSize it) {
				it.setWidth(0);
				it.setHeight(0);
			}
		});
	
	private double width;
	
	private double height;
	
	@Pure
	public double getWidth() {
		return this.width;
	}
	
	public void setWidth(final double width) {
		this.width = width;
	}
	
	@Pure
	public double getHeight() {
		return this.height;
	}
	
	public void setHeight(final double height) {
		this.height = height;
	}
	
	@Override
	@Pure
	public String toString() {
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("width", this.width);
		b.add("height", this.height);
		return b.toString();
	}
}
