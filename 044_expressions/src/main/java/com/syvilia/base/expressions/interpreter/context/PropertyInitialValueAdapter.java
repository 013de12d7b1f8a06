package com.syvilia.base.expressions.interpreter.context;

import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * The initial value of a property that its model does not express, e.g. the value of a C macro,
 * attached to the property.
 */
public class PropertyInitialValueAdapter extends AdapterImpl {

	private final Object value;

	public PropertyInitialValueAdapter(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean isAdapterForType(Object type) {
		// Compared by identity with the base class. A lookup by PropertyInitialValueAdapter.class
		// also finds subclass instances, but a lookup by a subclass's class finds nothing.
		return type == PropertyInitialValueAdapter.class;
	}

	/**
	 * An initial value that is still to be computed from its expression (text), when it is first
	 * needed.
	 */
	public static class LazyInitialValue {

		private final String expression;

		/**
		 * Protected so that a domain can subclass it; of() is the plain way to make one.
		 */
		protected LazyInitialValue(String expression) {
			this.expression = expression;
		}

		public static LazyInitialValue of(String expression) {
			return new LazyInitialValue(expression);
		}

		public String getExpression() {
			return expression;
		}
	}
}
