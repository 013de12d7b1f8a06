package com.syvilia.base.types.inferrer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.validation.IValidationIssueAcceptor;

/**
 * Infers the type of model elements, e.g. expressions and typed declarations.
 */
public interface ITypeSystemInferrer {

	/**
	 * A type together with the results bound to its type parameters, e.g. array&lt;integer&gt;.
	 */
	class InferenceResult {

		protected final Type type;
		protected final List<InferenceResult> bindings;

		/**
		 * Does not copy the bindings; both from methods pass an immutable list.
		 */
		protected InferenceResult(Type type, List<InferenceResult> bindings) {
			this.type = type;
			this.bindings = bindings;
		}

		public static InferenceResult from(Type type) {
			return new InferenceResult(type, Collections.emptyList());
		}

		public static InferenceResult from(Type type, List<InferenceResult> bindings) {
			// Copied, so later changes to the caller's list do not alter this result.
			return new InferenceResult(type, Collections.unmodifiableList(new ArrayList<>(bindings)));
		}

		public Type getType() {
			return type;
		}

		public List<InferenceResult> getBindings() {
			return bindings;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof InferenceResult)) {
				return false;
			}
			InferenceResult other = (InferenceResult) obj;
			// Types are compared by identity and bindings element by element, so two
			// array<integer> results are equal only if they hold the same Type objects.
			return type == other.type && bindings.equals(other.bindings);
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, bindings);
		}

		/**
		 * The type name with its bindings, e.g. "array&lt;integer&gt;".
		 */
		@Override
		public String toString() {
			// A null type or name prints as "null"; bindings print recursively, e.g. "map<string,
			// array<integer>>".
			StringBuilder result = new StringBuilder(type == null ? "null" : String.valueOf(type.getName()));
			if (!bindings.isEmpty()) {
				result.append('<');
				for (int i = 0; i < bindings.size(); i++) {
					result.append(i == 0 ? "" : ", ").append(bindings.get(i));
				}
				result.append('>');
			}
			return result.toString();
		}
	}

	/**
	 * The type of the element, or null if it has none. Type errors are not reported.
	 */
	InferenceResult infer(EObject element);

	/**
	 * The type of the element, or null if it has none. Type errors found on the way go to the
	 * acceptor.
	 */
	InferenceResult infer(EObject element, IValidationIssueAcceptor acceptor);
}
