package com.syvilia.sct.simulation.core.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import com.syvilia.base.types.Direction;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

/**
 * The active states and the events of an execution context.
 */
public class ExecutionContextExtensions {

	/**
	 * The active states: those the context holds (the active leaves) and the states that contain them,
	 * each once, a leaf before the states around it.
	 */
	public List<RegularState> getAllActiveStates(ExecutionContext context) {
		List<RegularState> result = new ArrayList<>();
		for (EObject active : context.getActiveStates()) {
			// This walks up through the containers. The contains check keeps each state once, so
			// the time grows with the square of the state count.
			for (EObject e = active; e != null; e = e.eContainer()) {
				if (e instanceof RegularState && !result.contains(e)) {
					result.add((RegularState) e);
				}
			}
		}
		return result;
	}

	/**
	 * The in, local and time events are no longer raised.
	 */
	public void clearLocalAndInEvents(ExecutionContext context) {
		for (ExecutionSlot slot : context.getAllSlots()) {
			// This clears every event that is not OUT, including one without a direction.
			if (slot instanceof ExecutionEvent && ((ExecutionEvent) slot).getDirection() != Direction.OUT) {
				((ExecutionEvent) slot).setRaised(false);
			}
		}
	}

	/**
	 * The out events are no longer raised.
	 */
	public void clearOutEvents(ExecutionContext context) {
		for (ExecutionSlot slot : context.getAllSlots()) {
			if (slot instanceof ExecutionEvent && ((ExecutionEvent) slot).getDirection() == Direction.OUT) {
				((ExecutionEvent) slot).setRaised(false);
			}
		}
	}
}
