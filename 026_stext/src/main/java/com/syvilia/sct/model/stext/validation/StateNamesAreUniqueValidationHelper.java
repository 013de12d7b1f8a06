package com.syvilia.sct.model.stext.validation;

import com.google.common.collect.ImmutableSet;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.model.sgraph.SGraphPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Also reports states of the same qualified name, i.e. of the same name in one region.
 */
public class StateNamesAreUniqueValidationHelper extends STextNamesAreUniqueValidationHelper {

	@Override
	protected ImmutableSet<EClass> getClusterTypes() {
		// Regular states form a cluster of their own, so a state and a declaration with the same
		// name don't clash.
		return ImmutableSet.of(TypesPackage.Literals.DECLARATION, SGraphPackage.Literals.SCOPE, SGraphPackage.Literals.REGULAR_STATE);
	}
}
