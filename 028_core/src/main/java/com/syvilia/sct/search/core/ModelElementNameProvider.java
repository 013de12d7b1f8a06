/*
 * Turns a model object into display text. Literal values become their string form and named
 * elements give their name. Any other object yields null.
 */
package com.syvilia.sct.search.core;

import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.StringLiteral;

import org.eclipse.emf.ecore.EObject;

public class ModelElementNameProvider {

	/**
	 * The checks run in order and the first matching type wins, with every literal check before
	 * the NamedElement check.
	 */
	public String get(EObject object) {
		if (object instanceof BoolLiteral) {
			return ((BoolLiteral) object).isValue() ? "true" : "false";
		}
		if (object instanceof IntLiteral) {
			// The value is rendered with Long.toString, so 42 becomes "42".
			return Long.toString(((IntLiteral) object).getValue());
		}
		if (object instanceof FloatLiteral) {
			// Float.toString renders 1.5f as "1.5".
			return Float.toString(((FloatLiteral) object).getValue());
		}
		if (object instanceof DoubleLiteral) {
			return Double.toString(((DoubleLiteral) object).getValue());
		}
		if (object instanceof StringLiteral) {
			return ((StringLiteral) object).getValue();
		}
		if (object instanceof NamedElement) {
			return ((NamedElement) object).getName();
		}
		// The result is also null when a matched string value or name is itself null.
		return null;
	}
}
