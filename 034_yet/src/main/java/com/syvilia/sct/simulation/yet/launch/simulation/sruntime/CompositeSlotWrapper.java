/*
 * Wraps a composite runtime slot so that its child slot lists are also returned wrapped, using the
 * factory and sender it was built with.
 */
package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

import java.util.List;

import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

public class CompositeSlotWrapper extends ExecutionSlotWrapper implements CompositeSlot {

	protected CompositeSlot delegateComposite;

	public CompositeSlotWrapper(CompositeSlot delegateComposite, YETSendHelper sender, WrapperFactory factory) {
		super(delegateComposite, sender, factory);
		this.delegateComposite = delegateComposite;
	}

	@Override
	public List<ExecutionSlot> getSlots() {
		// The factory caches the wrapped list by the delegate's list, so repeat calls with an
		// equal list return one wrapper.
		return factory.wrapSlots(delegateComposite.getSlots(), sender);
	}

	@Override
	public List<ExecutionSlot> getSlots(boolean doResolve) {
		return factory.wrapSlots(delegateComposite.getSlots(doResolve), sender);
	}
}
