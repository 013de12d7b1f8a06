package com.syvilia.sct.model.stext.validation;

import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.stext.stext.StextPackage;

import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;
import org.eclipse.xtext.validation.EValidatorRegistrar;

/**
 * The base of SText's check classes that STextValidator composes (@ComposedChecks): they check the SText
 * model and are not registered as validators of their own.
 */
public class STextBaseValidator extends AbstractDeclarativeValidator {

	@Override
	protected List<EPackage> getEPackages() {
		return List.of(StextPackage.eINSTANCE, SGraphPackage.eINSTANCE, ExpressionsPackage.eINSTANCE, TypesPackage.eINSTANCE);
	}

	@Override
	public void register(EValidatorRegistrar registrar) {
		// composed into STextValidator, which is the registered one
	}
}
