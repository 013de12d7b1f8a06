package com.syvilia.base.types.validation;

import com.google.inject.Inject;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer.InferenceResult;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue.Severity;

/**
 * Checks inference results against the type system's rules and reports violations as errors.
 * A null message is replaced by a default one naming both types. Checks involving a null result
 * pass, as nothing is known about it.
 */
public class TypeValidator {

	/**
	 * Issue codes of the four checks, passed unchanged to ValidationIssue.
	 */
	public static final String NOT_SAME_CODE = "NotSame";
	public static final String NOT_COMPATIBLE_CODE = "NotCompatible";
	public static final String NOT_TYPE_CODE = "NotType";
	public static final String NOT_ASSIGNABLE_CODE = "NotAssignable";

	@Inject
	protected ITypeSystem registry;

	/**
	 * Reports msg unless the result is the same as one of the candidates.
	 */
	public void assertNotType(InferenceResult currentResult, String msg, IValidationIssueAcceptor acceptor,
			InferenceResult... candidates) {
		if (currentResult == null) {
			return;
		}
		// With no candidates the loop never returns, so an error is always reported.
		for (InferenceResult candidate : candidates) {
			// Only the types are compared here; bindings are ignored, unlike in assertSame.
			if (candidate != null && registry.isSame(currentResult.getType(), candidate.getType())) {
				return;
			}
		}
		// Arrays.toString prints null candidates as "null".
		error(msg != null ? msg : "Expected one of " + java.util.Arrays.toString(candidates) + ", but was " + currentResult + ".",
				NOT_TYPE_CODE, acceptor);
	}

	/**
	 * Both results have the same type and the same bindings.
	 */
	public void assertSame(InferenceResult result1, InferenceResult result2, String msg, IValidationIssueAcceptor acceptor) {
		if (result1 == null || result2 == null) {
			return;
		}
		// Equal types alone are not enough; the bindings must match position by position.
		if (!registry.isSame(result1.getType(), result2.getType()) || !bindingsSame(result1, result2)) {
			error(msg != null ? msg : "Expected types " + result1 + " and " + result2 + " to be the same.", NOT_SAME_CODE, acceptor);
		}
	}

	/**
	 * The types have a common type.
	 */
	public void assertCompatible(InferenceResult result1, InferenceResult result2, String msg, IValidationIssueAcceptor acceptor) {
		if (result1 == null || result2 == null) {
			return;
		}
		// Compatible means subtype in either direction, a shared supertype, or one conversion
		// step.
		if (!registry.haveCommonType(result1.getType(), result2.getType())) {
			error(msg != null ? msg : "Incompatible types " + result1 + " and " + result2 + ".", NOT_COMPATIBLE_CODE, acceptor);
		}
	}

	/**
	 * A value of valueResult's type may be assigned to a variable of varResult's type.
	 */
	public void assertAssignable(InferenceResult varResult, InferenceResult valueResult, String msg, IValidationIssueAcceptor acceptor) {
		if (varResult == null || valueResult == null) {
			return;
		}
		// The direction matters: an integer value passes for a real variable, a real value fails
		// for an integer variable.
		if (!registry.isConvertableTo(valueResult.getType(), varResult.getType())) {
			error(msg != null ? msg : "Incompatible types " + varResult + " and " + valueResult + ".", NOT_ASSIGNABLE_CODE, acceptor);
		}
	}

	protected boolean bindingsSame(InferenceResult result1, InferenceResult result2) {
		// Different numbers of bindings never match.
		if (result1.getBindings().size() != result2.getBindings().size()) {
			return false;
		}
		for (int i = 0; i < result1.getBindings().size(); i++) {
			InferenceResult binding1 = result1.getBindings().get(i);
			InferenceResult binding2 = result2.getBindings().get(i);
			// A null binding on either side matches anything at that position. Nested bindings are
			// compared recursively.
			if (binding1 != null && binding2 != null
					&& (!registry.isSame(binding1.getType(), binding2.getType()) || !bindingsSame(binding1, binding2))) {
				return false;
			}
		}
		return true;
	}

	protected void error(String msg, String issueCode, IValidationIssueAcceptor acceptor) {
		// Without an acceptor the issue is dropped.
		if (acceptor != null) {
			acceptor.accept(new ValidationIssue(Severity.ERROR, msg, issueCode));
		}
	}
}
