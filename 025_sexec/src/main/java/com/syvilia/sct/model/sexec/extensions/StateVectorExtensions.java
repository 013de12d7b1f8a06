package com.syvilia.sct.model.sexec.extensions;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Singleton;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;

/**
 * The state vector seen from the final states.
 */
@Singleton
public class StateVectorExtensions {

	/**
	 * For each slot of the state vector, the final states whose activity decides it: a final
	 * state holds its own slot and leaves the other slots of its region empty.
	 */
	@SuppressWarnings("unchecked")
	public List<ExecutionState>[] finalStateImpactVector(ExecutionFlow flow) {
		// Every slot starts with an empty list, so uncovered slots show up as empty.
		int size = flow.getStateVector().getSize();
		List<ExecutionState>[] vector = new List[size];
		for (int i = 0; i < size; i++) {
			vector[i] = new ArrayList<>();
		}
		for (ExecutionState state : flow.getStates()) {
			if (state.isFinal()) {
				ExecutionScope region = state.getSuperScope();
				// A final state covers every slot of its region, e.g. offset 2 and size 3 add it
				// to slots 2, 3 and 4.
				int first = region.getStateVector().getOffset();
				int end = first + region.getStateVector().getSize();
				for (int i = first; i < end; i++) {
					vector[i].add(state);
				}
			}
		}
		return vector;
	}

	/**
	 * Every slot is decided by some final state, so the state machine can become final.
	 */
	public boolean isCompletelyCovered(List<ExecutionState>[] vector) {
		// A flow with no slots counts as not covered.
		if (vector.length == 0) {
			return false;
		}
		for (List<ExecutionState> states : vector) {
			if (states.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
