/*
 * Reports an error when a variable definition's initial value resolves to a type instead of a
 * value, and suggests an alias declaration. Xtext runs it as a fast check on each
 * VariableDefinition.
 */
package com.syvilia.sct.model.stext.validation;

import com.google.inject.Inject;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Type;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.CheckType;

public class VariableValidator extends STextBaseValidator {

	@Inject
	ExpressionExtensions expressionExtensions;

	/**
	 * The first placeholder takes the variable name and the second takes the type name.
	 */
	public static String VARIABLE_ASSIGNED_TO_TYPE = "Cannot assign a type to a variable (did you mean to use \"alias %s : %s\"?).";

	@Check(CheckType.FAST)
	public void checkVariableDefinition(VariableDefinition variableDefinition) {
		Expression initialValue = variableDefinition.getInitialValue();
		// A definition without an initial value has nothing to check.
		if (initialValue == null) {
			return;
		}
		EObject featureOrReference = expressionExtensions.featureOrReference(initialValue);
		if (featureOrReference instanceof Type) {
			String messageString = String.format(VARIABLE_ASSIGNED_TO_TYPE, variableDefinition.getName(), ((Type) featureOrReference).getName());
			// A null feature attaches the error to the whole definition.
			error(messageString, null);
		}
	}

}
