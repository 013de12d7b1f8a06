/*
 * A mutable 2D point with text conversion in the form "(x;y)". shift moves the point in place,
 * while fromString parses the same format that toString produces.
 */
package com.syvilia.sct.json.transformation.model;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class JsonPosition {

	/**
	 * A single shared instance; shift or either setter called on it changes it for every user.
	 */
	public static final JsonPosition EMPTY = ObjectExtensions.<JsonPosition>operator_doubleArrow(new JsonPosition(),
			it -> {
				it.x = 0.0;
				it.y = 0.0;
			});

	private double x;
	private double y;

	/**
	 * Mutates this point and returns only the new y, e.g. (10;20) shifted by (5;-3) becomes
	 * (15;17) and returns 17.0.
	 */
	public double shift(final JsonPosition shift) {
		double _xblockexpression = 0.0;
		{
			final double tmp = this.x + shift.x;
			this.x = tmp;
			_xblockexpression = this.y = this.y + shift.y;
		}
		return _xblockexpression;
	}

	@Override
	public String toString() {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("(");
		_builder.append(this.x);
		_builder.append(";");
		_builder.append(this.y);
		_builder.append(")");
		return _builder.toString();
	}

	public static JsonPosition fromString(final String str) {
		return ObjectExtensions.<JsonPosition>operator_doubleArrow(new JsonPosition(), new Procedures.Procedure1<JsonPosition>() {
					@Override
					public void apply(final JsonPosition it) {
						// "(15.0;17.0)" becomes "15.0;17.0" and then x=15.0, y=17.0; input without
						// a ';' throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
						// NumberFormatException.
						final String cleaned = str.trim().replace("(", "").replace(")", "");
						final String[] parts = cleaned.split(";");
						it.x = Double.parseDouble(parts[0]);
						it.y = Double.parseDouble(parts[1]);
					}
				});
	}

	@Pure
	public double getX() {
		return this.x;
	}

	public void setX(final double x) {
		this.x = x;
	}

	@Pure
	public double getY() {
		return this.y;
	}

	public void setY(final double y) {
		this.y = y;
	}
}
