/*
 * Maps simulation runtime objects to wrapper objects, reusing one wrapper per object through a
 * single shared map. wrapSlot picks the wrapper kind from the slot's runtime type. The list
 * methods wrap whole lists in a WrapperList that holds this factory, so later wraps of the same
 * object come back from the cache.
 */
package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;

/**
 * Factory that does the necessary wraps and caches them, so that a wrapper
 * for a given object is only created once.
 * 
 */
public class WrapperFactory {

	/**
	 * Keys are the delegate objects or lists, compared by equals and hashCode, and values are
	 * their wrappers; contexts, slots and lists all share this map.
	 */
	protected Map<Object, Object> wraps = new HashMap<Object, Object>();

	public ExecutionContextWrapper wrapContext(ExecutionContext context) {
		return (ExecutionContextWrapper) wraps.computeIfAbsent(context, c -> new ExecutionContextWrapper(context, this));
	}

	/**
	 * The checks run in order, so a slot that is both a CompositeSlot and a variable or event gets
	 * a composite wrapper.
	 */
	public ExecutionSlot wrapSlot(ExecutionSlot slot, YETSendHelper sender) {
		/*
		 * Every ExecutionSlot is wrapped by the subclass matching its type
		 * (composite slot, variable or event).
		 */
		if (slot instanceof CompositeSlot) {
			return wrapCompositeSlot((CompositeSlot) slot, sender);
		}
		if (slot instanceof ExecutionVariable) {
			return wrapVariable((ExecutionVariable) slot, sender);
		}
		if (slot instanceof ExecutionEvent) {
			return wrapEvent((ExecutionEvent) slot, sender);
		}
		// A slot of none of the listed kinds gets a fresh ExecutionSlotWrapper on every call,
		// because this path does not go through the map.
		return new ExecutionSlotWrapper(slot, sender, this);
	}

	/**
	 * The sender is used only when the wrapper is first created; a later call with a different
	 * sender returns the cached wrapper holding the first one.
	 */
	public ExecutionEvent wrapEvent(ExecutionEvent event, YETSendHelper sender) {
		return (ExecutionEvent) wraps.computeIfAbsent(event, e -> new ExecutionEventWrapper(event, sender, this));
	}

	public ExecutionVariable wrapVariable(ExecutionVariable variable, YETSendHelper sender) {
		return (ExecutionVariable) wraps.computeIfAbsent(variable, v -> new ExecutionVariableWrapper(variable, sender, this));
	}

	public CompositeSlot wrapCompositeSlot(CompositeSlot slot, YETSendHelper sender) {
		return (CompositeSlot) wraps.computeIfAbsent(slot, c -> new CompositeSlotWrapper(slot, sender, this));
	}

	public List<ExecutionSlot> wrapSlots(List<ExecutionSlot> slots, YETSendHelper sender) {
		return (List<ExecutionSlot>) wraps.computeIfAbsent(slots, k -> new WrapperList<ExecutionSlot>(slots, sender, this));
	}

	public List<ExecutionEvent> wrapEvents(List<ExecutionEvent> events, YETSendHelper sender) {
		return (List<ExecutionEvent>) wraps.computeIfAbsent(events, k -> new WrapperList<ExecutionEvent>(events, sender, this));
	}

	public List<ExecutionVariable> wrapVariables(List<ExecutionVariable> variables, YETSendHelper sender) {
		return (List<ExecutionVariable>) wraps.computeIfAbsent(variables, k -> new WrapperList<ExecutionVariable>(variables, sender, this));
	}

}
