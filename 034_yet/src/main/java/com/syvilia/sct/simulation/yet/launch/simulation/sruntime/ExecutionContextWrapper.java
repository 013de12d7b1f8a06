package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

/**
 * The execution context as a wrapper whose slots are wrappers (see {@link ExecutionSlotWrapper}), so
 * that what is changed through it is sent; its sender is set after it is made.
 */
public class ExecutionContextWrapper extends CompositeSlotWrapper implements ExecutionContext {

	protected final ExecutionContext delegateContext;

	public ExecutionContextWrapper(ExecutionContext delegateContext, WrapperFactory factory) {
		// No sender yet: the sender is made after the context, and setSender fills it in.
		super(delegateContext, null, factory);
		this.delegateContext = delegateContext;
	}

	public void setSender(YETSendHelper sender) {
		this.sender = sender;
	}

	/**
	 * The context it stands for.
	 */
	public ExecutionContext unwrap() {
		return delegateContext;
	}

	@Override
	public List<EObject> getActiveStates() {
		return delegateContext.getActiveStates();
	}

	@Override
	public List<EObject> getExecutedElements() {
		return delegateContext.getExecutedElements();
	}

	@Override
	public String getContextFqn() {
		return delegateContext.getContextFqn();
	}

	@Override
	public void setContextFqn(String value) {
		delegateContext.setContextFqn(value);
	}

	@Override
	public List<ExecutionSlot> getAllSlots() {
		// Wrappers are made on each call with the sender of that moment, so lists read before
		// setSender carry a null sender.
		return factory.wrapSlots(delegateContext.getAllSlots(), sender);
	}

	@Override
	public ExecutionSlot getSlot(String fqName) {
		ExecutionSlot slot = delegateContext.getSlot(fqName);
		// A missing slot stays null instead of becoming a wrapper around nothing.
		return slot == null ? null : factory.wrapSlot(slot, sender);
	}

	@Override
	public ExecutionVariable getVariable(String fqName) {
		ExecutionVariable variable = delegateContext.getVariable(fqName);
		return variable == null ? null : factory.wrapVariable(variable, sender);
	}

	@Override
	public List<ExecutionEvent> getRaisedEvents() {
		return factory.wrapEvents(delegateContext.getRaisedEvents(), sender);
	}

	@Override
	public void restore(ExecutionContext context) {
		// The delegate must restore from a plain context, so a wrapper passed in is unwrapped
		// first.
		delegateContext.restore(context instanceof ExecutionContextWrapper ? ((ExecutionContextWrapper) context).unwrap() : context);
	}
}
