package com.syvilia.sct.model.stext.validation;

import com.google.inject.Inject;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;
import org.eclipse.xtext.validation.EValidatorRegistrar;

/**
 * The base of SText's check classes that STextValidator composes (@ComposedChecks): they check the SText
 * model and are not registered as validators of their own.
 */
public class STextBaseValidator extends AbstractDeclarativeValidator {

	@Inject
	protected ITypeSystemInferrer typeInferrer;

	/**
	 * Left empty so this class registers nothing for the packages itself. Its checks run only
	 * through the validator that composes it.
	 */
	@Override
	public void register(EValidatorRegistrar registrar) {
		// composed into STextValidator, which is the registered one
	}

	/**
	 * Infers the element's type and reports the type errors found on the way on the element.
	 */
	protected void checkTypes(EObject element) {
		// A new acceptor for each call, so issues found for one element are never reported on
		// another.
		ListBasedValidationIssueAcceptor acceptor = new ListBasedValidationIssueAcceptor();
		typeInferrer.infer(element, acceptor);
		for (ValidationIssue issue : acceptor.getIssues()) {
			switch (issue.getSeverity()) {
			case ERROR:
				error(issue.getMessage(), element, null, issue.getIssueCode());
				break;
			case WARNING:
				warning(issue.getMessage(), element, null, issue.getIssueCode());
				break;
			// Any severity other than error or warning is reported as info.
			default:
				info(issue.getMessage(), element, null, issue.getIssueCode());
			}
		}
	}
}
