package com.syvilia.base.expressions.interpreter.context;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.google.inject.Inject;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.typesystem.ITypeValueProvider;

/**
 * The value of the element's {@link PropertyInitialValueAdapter}, else the default value of its
 * type.
 */
public class DefaultExecutionSlotInitialValueProvider implements IExecutionSlotInitialValueProvider {

	@Inject
	protected ITypeValueProvider typeValueProvider;

	@Override
	public Object getInitialValue(EObject element) {
		// The lookup depends on PropertyInitialValueAdapter.isAdapterForType. An adapter holding
		// null still wins over the type's default.
		Adapter adapter = EcoreUtil.getExistingAdapter(element, PropertyInitialValueAdapter.class);
		if (adapter != null) {
			return value(((PropertyInitialValueAdapter) adapter).getValue());
		}
		// An element that is not typed asks for the default value of a null type.
		return typeValueProvider.defaultValue(element instanceof TypedElement ? ((TypedElement) element).getType() : null);
	}

	/**
	 * The value that an initial value stands for; a domain computes e.g. lazy initial values here.
	 */
	public Object value(Object value) {
		return value;
	}
}
