package com.syvilia.sct.simulation.core.sexec.container;

/**
 * The initial value of a property that its model does not express, under the name the simulation
 * core gives it: the expressions interpreter's
 * {@link com.syvilia.base.expressions.interpreter.context.PropertyInitialValueAdapter}, whose
 * {@link LazyInitialValue} it shares.
 */
public class PropertyInitialValueAdapter extends com.syvilia.base.expressions.interpreter.context.PropertyInitialValueAdapter {

	public PropertyInitialValueAdapter(Object value) {
		super(value);
	}

	@Override
	public boolean isAdapterForType(Object type) {
		// A lookup by either this class or the interpreter's adapter class finds the same adapter.
		return super.isAdapterForType(type) || type == PropertyInitialValueAdapter.class;
	}
}
