package com.syvilia.sct.domain.c.runtime.validator;

import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.stext.validation.StateNamesAreUniqueValidationHelper;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * In C code a state is named by its own name only (CShortNaming), so also states of the same name in
 * different regions are reported.
 */
public class ShortNamesAreUniqueValidationHelper extends StateNamesAreUniqueValidationHelper {

	@Override
	protected void checkDescriptionForDuplicatedName(IEObjectDescription description,
			Map<EClass, Map<QualifiedName, IEObjectDescription>> clusterTypeToName, ValidationMessageAcceptor acceptor) {
		// Only regular states with a qualified name are reduced to their last segment, e.g.
		// main_region.A to A. Then states of one name in any regions fall into one cluster, and
		// other elements keep their full names.
		if (description.getEObjectOrProxy() instanceof RegularState && description.getName().getSegmentCount() > 1) {
			description = EObjectDescription.create(description.getName().getLastSegment(), description.getEObjectOrProxy());
		}
		super.checkDescriptionForDuplicatedName(description, clusterTypeToName, acceptor);
	}
}
