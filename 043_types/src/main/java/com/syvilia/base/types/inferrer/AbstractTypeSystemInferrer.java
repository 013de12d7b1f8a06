package com.syvilia.base.types.inferrer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.util.PolymorphicDispatcher;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.validation.IValidationIssueAcceptor;
import com.syvilia.base.types.validation.TypeValidator;

/**
 * Base of type inferrers. Subclasses add a public method {@code InferenceResult doInfer(X element)}
 * for each element class X they infer; the most specific one is called for an element. Results
 * are cached for the duration of one top-level {@link #infer(EObject, IValidationIssueAcceptor)}
 * call; an element whose inference is under way infers as null, so cycles end.
 */
public abstract class AbstractTypeSystemInferrer implements ITypeSystemInferrer {

	protected static final String METHOD_NAME = "doInfer";

	@Inject
	protected ITypeSystem registry;

	@Inject
	protected TypeValidator validator;

	/**
	 * Finds the doInfer methods with one parameter on the runtime class of this, so subclass
	 * methods take part.
	 */
	private final PolymorphicDispatcher<Object> dispatcher = PolymorphicDispatcher.createForSingleTarget(METHOD_NAME, 1, 1, this);

	private Map<EObject, InferenceResult> cache;

	private IValidationIssueAcceptor acceptor;

	@Override
	public InferenceResult infer(EObject element) {
		return infer(element, null);
	}

	@Override
	public synchronized InferenceResult infer(EObject element, IValidationIssueAcceptor acceptor) {
		// A nested call keeps the cache and acceptor of the outermost call; the acceptor passed
		// here is then ignored.
		if (cache != null) {
			return inferTypeDispatch(element);
		}
		this.cache = new HashMap<>();
		this.acceptor = acceptor;
		try {
			return inferTypeDispatch(element);
		} finally {
			// Cleared even when inference throws, so the next top-level call starts with an empty
			// cache.
			this.cache = null;
			this.acceptor = null;
		}
	}

	/**
	 * Infers the element through the matching doInfer method; null for null, proxies and
	 * elements without a doInfer method.
	 */
	public InferenceResult inferTypeDispatch(EObject element) {
		if (element == null || element.eIsProxy()) {
			return null;
		}
		// Called outside an inference, this starts a top-level one without an acceptor.
		if (cache == null) {
			return infer(element, null);
		}
		// containsKey rather than get, because null is a cached result too.
		if (cache.containsKey(element)) {
			return cache.get(element);
		}
		// Marks the element as under way: a recursive request for it gets null instead of looping.
		cache.put(element, null);
		InferenceResult result = (InferenceResult) dispatcher.invoke(element);
		cache.put(element, result);
		return result;
	}

	/**
	 * Fallback for elements without a more specific doInfer method.
	 */
	public InferenceResult doInfer(Object element) {
		return null;
	}

	/**
	 * The result for the type system's type of that name.
	 */
	protected InferenceResult getResultFor(String typeName) {
		return InferenceResult.from(registry.getType(typeName));
	}

	/**
	 * The common type of both results, without bindings; null if there is none.
	 */
	protected InferenceResult getCommonType(InferenceResult result1, InferenceResult result2) {
		if (result1 == null || result2 == null) {
			return null;
		}
		// The bindings of both inputs are dropped.
		Type commonType = registry.getCommonType(result1.getType(), result2.getType());
		return commonType == null ? null : InferenceResult.from(commonType);
	}

	/**
	 * Reports an error of the current inference; dropped when errors are not collected.
	 */
	protected void error(String message, String issueCode) {
		if (acceptor != null) {
			acceptor.accept(new IValidationIssueAcceptor.ValidationIssue(IValidationIssueAcceptor.ValidationIssue.Severity.ERROR, message, issueCode));
		}
	}

	/**
	 * Reports msg unless the result is the same as one of the candidates.
	 */
	public void assertNotType(InferenceResult currentResult, String msg, InferenceResult... candidates) {
		validator.assertNotType(currentResult, msg, acceptor, candidates);
	}

	public void assertSame(InferenceResult result1, InferenceResult result2, String msg) {
		validator.assertSame(result1, result2, msg, acceptor);
	}

	public void assertCompatible(InferenceResult result1, InferenceResult result2, String msg) {
		validator.assertCompatible(result1, result2, msg, acceptor);
	}

	public void assertAssignable(InferenceResult varResult, InferenceResult valueResult, String msg) {
		validator.assertAssignable(varResult, valueResult, msg, acceptor);
	}
}
