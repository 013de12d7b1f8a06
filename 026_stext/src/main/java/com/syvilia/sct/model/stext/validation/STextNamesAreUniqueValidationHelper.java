package com.syvilia.sct.model.stext.validation;

import com.google.common.collect.ImmutableSet;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.model.sgraph.SGraphPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.validation.NamesAreUniqueValidationHelper;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Reports declarations and interfaces of a statechart that have the same qualified name, e.g. two
 * events e in the unnamed interface, or a variable e in the internal scope beside them. Other named
 * elements are not checked.
 */
public class STextNamesAreUniqueValidationHelper extends NamesAreUniqueValidationHelper {

	@Override
	protected ImmutableSet<EClass> getClusterTypes() {
		// Duplicates are looked for only within one cluster type, so a declaration and a scope of
		// the same qualified name don't clash.
		return ImmutableSet.of(TypesPackage.Literals.DECLARATION, SGraphPackage.Literals.SCOPE);
	}

	@Override
	protected void checkDescriptionForDuplicatedName(IEObjectDescription description,
			Map<EClass, Map<QualifiedName, IEObjectDescription>> clusterTypeToName, ValidationMessageAcceptor acceptor) {
		// Elements whose class belongs to no cluster type are skipped, so only the types of
		// getClusterTypes are compared at all.
		if (getAssociatedClusterType(description.getEObjectOrProxy().eClass()) != null) {
			super.checkDescriptionForDuplicatedName(description, clusterTypeToName, acceptor);
		}
	}
}
