package com.syvilia.sct.model.stext.scoping;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.stext.stext.StextPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Which elements a reference may point to, as a filter on the descriptions of its scope. A reference
 * in an expression (an element reference or a feature call) takes values: variables, events,
 * operations, enumerators and parameters, and the owners of further features: interfaces,
 * enumeration types and packages. A type specifier takes types other than annotation types, an
 * annotation its annotation type, active() a state. Other references take anything.
 */
@Singleton
public class ContextPredicateProvider {

	/**
	 * Matched by supertype, so subclasses of these count too. Packages and enumeration types are
	 * listed as owners that a following feature call selects from.
	 */
	protected static final List<EClass> VALUES = List.of(TypesPackage.Literals.TYPED_DECLARATION,
			TypesPackage.Literals.PARAMETER, TypesPackage.Literals.ENUMERATION_TYPE, TypesPackage.Literals.PACKAGE,
			SGraphPackage.Literals.SCOPE);

	/**
	 * @param clazz
	 *            the class of the element that holds the reference
	 */
	public Predicate<IEObjectDescription> getPredicate(EClass clazz, EReference reference) {
		if (reference == ExpressionsPackage.Literals.ELEMENT_REFERENCE_EXPRESSION__REFERENCE
				|| reference == ExpressionsPackage.Literals.FEATURE_CALL__FEATURE) {
			return input -> isSubTypeOfOne(input.getEClass(), VALUES);
		}
		if (reference == TypesPackage.Literals.TYPE_SPECIFIER__TYPE) {
			// Annotation types are types as well, so they are excluded explicitly to keep them out
			// of type specifiers.
			return input -> TypesPackage.Literals.TYPE.isSuperTypeOf(input.getEClass())
					&& !TypesPackage.Literals.ANNOTATION_TYPE.isSuperTypeOf(input.getEClass());
		}
		if (reference == TypesPackage.Literals.ANNOTATION__TYPE) {
			return input -> TypesPackage.Literals.ANNOTATION_TYPE.isSuperTypeOf(input.getEClass());
		}
		if (reference == StextPackage.Literals.ACTIVE_STATE_REFERENCE_EXPRESSION__VALUE) {
			// Only regular states and their subclasses can be named in active().
			return input -> SGraphPackage.Literals.REGULAR_STATE.isSuperTypeOf(input.getEClass());
		}
		// A reference without a branch here gets no filtering at all.
		return Predicates.alwaysTrue();
	}

	/**
	 * True if the class is one of the types or a subclass of one; an empty list gives false.
	 */
	protected boolean isSubTypeOfOne(EClass eClass, List<EClass> superTypes) {
		for (EClass superType : superTypes) {
			if (superType.isSuperTypeOf(eClass)) {
				return true;
			}
		}
		return false;
	}
}
