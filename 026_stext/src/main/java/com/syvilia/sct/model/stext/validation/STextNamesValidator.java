package com.syvilia.sct.model.stext.validation;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.validation.Check;

/**
 * The names in a statechart are unique as the STextNamesAreUniqueValidationHelper of the domain
 * decides.
 */
public class STextNamesValidator extends STextBaseValidator {

	@Inject
	protected STextNamesAreUniqueValidationHelper helper;

	@Inject
	protected IQualifiedNameProvider nameProvider;

	@Check
	public void checkUniqueNames(Statechart statechart) {
		// Every named element anywhere below the statechart goes to the helper with its qualified
		// name. The helper decides which of them are compared.
		helper.checkUniqueNames(Lists.newArrayList(Scopes.scopedElementsFor(EcoreUtil2.eAllContentsAsList(statechart), nameProvider)), this);
	}
}
