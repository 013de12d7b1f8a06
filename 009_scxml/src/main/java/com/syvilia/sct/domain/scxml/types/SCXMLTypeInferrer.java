/*
 * Changes how addition and subtraction expressions are typed for SCXML. Both operand types are
 * inferred, checked against each other, and then merged into their common type, which becomes the
 * type of the whole expression.
 */
package com.syvilia.sct.domain.scxml.types;

import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;

/**
 * SCXML Type inferrer
 */
@Singleton
public class SCXMLTypeInferrer extends STextTypeInferrer {
	@Override
	public ITypeSystemInferrer.InferenceResult doInfer(NumericalAddSubtractExpression e) {
		ITypeSystemInferrer.InferenceResult t1 = inferTypeDispatch(e.getLeftOperand());
		ITypeSystemInferrer.InferenceResult t2 = inferTypeDispatch(e.getRightOperand());
		// Checks that the two operand types are compatible. The message names the operator and
		// both inferred types, so a mismatch shows exactly which two types were combined.
		assertCompatible(
				t1,
				t2,
				String.format(
						"Arithmetic operator '%s' may only be applied on numeric types, not on %s and %s.",
						e.getOperator(), t1, t2));
		return getCommonType(inferTypeDispatch(e.getLeftOperand()),
				inferTypeDispatch(e.getRightOperand()));
	}
}
