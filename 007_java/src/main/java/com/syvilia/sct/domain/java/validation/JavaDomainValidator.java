/*
 * Rejects assignments and variable initial values whose expression names a complex type instead of
 * a value. Both @Check methods call isComplexType, which dispatches on the runtime expression
 * kind. Argument expressions are resolved through ExpressionExtensions and tested, any other
 * expression passes, and a missing one counts as not complex.
 */
package com.syvilia.sct.domain.java.validation;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import com.syvilia.sct.model.stext.validation.STextValidator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class JavaDomainValidator extends STextValidator {

	@Inject @Extension
	private ExpressionExtensions _expressionExtensions;
	
	public static final String TYPE_ASSIGNMENT = "Cannot assign a type.";
	
	@Check
	public void checkTypeAssignment(AssignmentExpression assignment) {
		boolean isComplex = isComplexType(assignment.getExpression());
		if (isComplex) {
			// A null feature attaches the error to the checked object as a whole instead of to one
			// of its attributes.
			error(TYPE_ASSIGNMENT, null);
		}
	}
	
	@Check
	public void checkTypeAssignment(VariableDefinition varDef) {
		// A definition without an initial value has nothing to check.
		if (varDef.getInitialValue() == null)
			return;
			
		boolean isComplex = isComplexType(varDef.getInitialValue());
		if (isComplex) {
			error(TYPE_ASSIGNMENT, null);
		}
	}

	// handles a missing expression
	protected boolean _isComplexType(Void exp) {
		return false;
	}

	protected boolean _isComplexType(Expression exp) {
		return false;
	}
	
	protected boolean _isComplexType(ArgumentExpression exp) {
		// featureOrReference gives the element the expression names, and only a complex type there
		// triggers the error.
		EObject featureOrReference = _expressionExtensions.featureOrReference(exp);
		return featureOrReference instanceof ComplexType;
	}

	/**
	 * ArgumentExpression is tested before the general Expression case, and null is routed to the
	 * Void overload, so a missing expression returns false instead of throwing.
	 */
	@XbaseGenerated
	public boolean isComplexType(final Expression exp) {
		if (exp instanceof ArgumentExpression) {
			return _isComplexType((ArgumentExpression)exp);
		} else if (exp != null) {
			return _isComplexType(exp);
		} else {
			return _isComplexType((Void)null);
		}
	}
}
