package com.syvilia.base.expressions.util;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;

/**
 * Helpers on expressions.
 */
@Singleton
public class ExpressionExtensions {

	/**
	 * The element an expression points at: the feature of a feature call, the reference of an
	 * element reference. Null for any other element and for null.
	 */
	public EObject featureOrReference(EObject element) {
		// A feature call whose feature is unset also gives null, the same as an element that is
		// neither kind.
		if (element instanceof FeatureCall) {
			return ((FeatureCall) element).getFeature();
		}
		if (element instanceof ElementReferenceExpression) {
			return ((ElementReferenceExpression) element).getReference();
		}
		return null;
	}
}
