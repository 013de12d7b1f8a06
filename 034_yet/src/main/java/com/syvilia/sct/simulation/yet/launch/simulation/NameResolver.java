package com.syvilia.sct.simulation.yet.launch.simulation;

import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;

/**
 * Finds the slots of an execution context that YET names mean: an event or variable by its qualified
 * name, with or without the statechart's name in front (the slot Lamp.user.on as
 * <code>user.on</code>, as the YET tracer names it, or as <code>Lamp.user.on</code>), a time event by
 * its index among the statechart's.
 */
public class NameResolver {

	/**
	 * The event or variable of that name, or null.
	 */
	public ExecutionSlot findEventOrVariable(String name, ExecutionContext context) {
		// The first match in getAllSlots order wins.
		for (ExecutionSlot slot : context.getAllSlots()) {
			String fqName = slot.getFqName();
			if ((slot instanceof ExecutionEvent || slot instanceof ExecutionVariable) && fqName != null
					&& (name.equals(fqName) || name.equals(fqName.substring(fqName.indexOf('.') + 1)))) {
				return slot;
			}
		}
		return null;
	}

	/**
	 * The time event of the index, or null.
	 */
	public ExecutionEvent findTimeEvent(int id, ExecutionContext context) {
		for (ExecutionSlot scope : context.getSlots()) {
			if (SexecInterpreter.TIME_EVENT_SCOPE.equals(scope.getName()) && scope instanceof CompositeSlot
					&& id < ((CompositeSlot) scope).getSlots().size()) {
				// Assumes every slot of the time event scope is an ExecutionEvent.
				return (ExecutionEvent) ((CompositeSlot) scope).getSlots().get(id);
			}
		}
		return null;
	}
}
