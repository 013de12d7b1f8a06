package com.syvilia.base.expressions.interpreter.base;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;

import com.syvilia.sct.model.sruntime.ReferenceSlot;

/**
 * Which instance a value belongs to. An instance is attached to its slot as an adapter.
 */
public class InstanceSemantics {

	/**
	 * The instance itself; for a slot the instance adapted to it (an adapter that is an
	 * {@link IInterpreter.Instance}), for a reference slot without one the instance of the referenced
	 * slot; null for none.
	 */
	public IInterpreter.Instance instance(Object it) {
		// Checked first, so an instance that is also a notifier is returned as itself, not as one
		// of its adapters.
		if (it instanceof IInterpreter.Instance) {
			return (IInterpreter.Instance) it;
		}
		if (it instanceof Notifier) {
			for (Adapter adapter : ((Notifier) it).eAdapters()) {
				// The first adapter that is an instance wins.
				if (adapter instanceof IInterpreter.Instance) {
					return (IInterpreter.Instance) adapter;
				}
			}
		}
		if (it instanceof ReferenceSlot && ((ReferenceSlot) it).getReference() != null) {
			// Follows references until it reaches a slot that has an instance, or a reference that
			// has no target.
			return instance(((ReferenceSlot) it).getReference());
		}
		return null;
	}
}
