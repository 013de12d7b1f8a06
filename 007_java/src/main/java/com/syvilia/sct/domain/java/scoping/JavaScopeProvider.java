/*
 * Narrows what a feature call may name when its receiver resolves to a complex type. Only static
 * features are offered, default constructors inherited from supertypes are dropped, and
 * enumeration types also offer their enumerators. The receiver is resolved through getOwner, which
 * dispatches on the expression kind to the _getOwner overloads. Receivers that resolve to anything
 * else fall back to the inherited scoping.
 */
package com.syvilia.sct.domain.java.scoping;

import com.google.common.collect.Iterables;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.model.stext.scoping.STextScopeProvider;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class JavaScopeProvider extends STextScopeProvider {

	/**
	 * Adds static type features and EnumerationLiterals to the scope of a {@link FeatureCall}
	 * 
	 */
	@Override
	public IScope scope_FeatureCall_feature(FeatureCall context, EReference reference) {
		// An element reference resolves to the object it references and a nested feature call to
		// its feature, so a chained call resolves via its last named element; a null receiver
		// expression makes getOwner throw.
		EObject owner = getOwner(context.getOwner());
		if (owner instanceof ComplexType) {
			Functions.Function1<Declaration, Boolean> isStaticFilter = decl -> decl.isStatic();
			// owner is effectively final, which lets the lambda capture it for the constructor
			// test.
			Functions.Function1<Declaration, Boolean> isNotDefaultConstructorFilter = decl -> !isSuperTypeDefaultConstructor(decl, (ComplexType) owner);

			List<Declaration> elements = IterableExtensions.toList(IterableExtensions.filter(
					IterableExtensions.filter(((ComplexType) owner).getAllFeatures(), isStaticFilter),
					isNotDefaultConstructorFilter));
			// Enumerators are appended after the filtered features, so both kinds resolve by name
			// through the same scope.
			if (owner instanceof EnumerationType) {
				EList<Enumerator> enumerators = ((EnumerationType) owner).getEnumerator();
				Iterables.addAll(elements, enumerators);
			}
			return Scopes.scopeFor(elements);
		}
		// Any other receiver, including other expression kinds whose _getOwner returns null, uses
		// the base scoping rules.
		return super.scope_FeatureCall_feature(context, reference);
	}

	/*
	 * Filters all SuperType default Constructor calls
	 */
	public boolean isSuperTypeDefaultConstructor(Declaration decl, ComplexType owner) {
		if (decl instanceof Operation) {
			if ("new".equals(((Operation) decl).getName()) && ((Operation) decl).getParameters().isEmpty()) {
				// A parameterless operation named new is filtered only when it is contained in a
				// type other than owner, so the owner's own default constructor stays in scope.
				// Example: if getAllFeatures of B, which extends A, includes A's new(), that
				// operation's container A differs from B and it is dropped.
				if (((Operation) decl).eContainer() != owner) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	protected EObject _getOwner(Expression it) {
		return null;
	}

	protected EObject _getOwner(ElementReferenceExpression it) {
		return it.getReference();
	}

	protected EObject _getOwner(FeatureCall it) {
		return it.getFeature();
	}

	/**
	 * Dispatches by runtime type to the most specific _getOwner overload, testing the two subtypes
	 * before the Expression fallback; a null argument ends in IllegalArgumentException.
	 */
	@XbaseGenerated
	public EObject getOwner(final Expression it) {
		if (it instanceof ElementReferenceExpression) {
			return _getOwner((ElementReferenceExpression) it);
		} else if (it instanceof FeatureCall) {
			return _getOwner((FeatureCall) it);
		} else if (it != null) {
			return _getOwner(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it).toString());
		}
	}
}
