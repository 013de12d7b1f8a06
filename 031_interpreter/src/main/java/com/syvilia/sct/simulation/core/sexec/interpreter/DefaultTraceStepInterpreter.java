package com.syvilia.sct.simulation.core.sexec.interpreter;

import org.eclipse.emf.ecore.EObject;

import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.TraceBeginRunCycle;
import com.syvilia.sct.model.sexec.TraceReactionWillFire;
import com.syvilia.sct.model.sexec.TraceStateEntered;
import com.syvilia.sct.model.sexec.TraceStateExited;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Records what a run cycle executed in the context's executed elements: a new cycle starts afresh,
 * then the transitions (and local reactions) that fire and the states that are entered are added, a
 * state that is exited again is removed.
 */
public class DefaultTraceStepInterpreter implements ITraceStepInterpreter {

	@Override
	public void evaluate(Trace trace, ExecutionContext executionContext) {
		if (trace instanceof TraceBeginRunCycle) {
			// The executed elements describe one cycle only, so a new cycle drops those of the
			// last.
			executionContext.getExecutedElements().clear();
		} else if (trace instanceof TraceReactionWillFire) {
			TraceReactionWillFire fire = (TraceReactionWillFire) trace;
			// A reaction or a state without a source element adds nothing.
			executed(fire.getReaction() == null ? null : fire.getReaction().getSourceElement(), executionContext);
		} else if (trace instanceof TraceStateEntered) {
			TraceStateEntered entered = (TraceStateEntered) trace;
			executed(entered.getState() == null ? null : entered.getState().getSourceElement(), executionContext);
		} else if (trace instanceof TraceStateExited) {
			TraceStateExited exited = (TraceStateExited) trace;
			if (exited.getState() != null) {
				// Only exited states leave the list early; fired transitions stay until the next
				// cycle begins.
				executionContext.getExecutedElements().remove(exited.getState().getSourceElement());
			}
		}
	}

	protected void executed(EObject element, ExecutionContext executionContext) {
		// An element executed twice in a cycle is added once, so listeners see a single ADD for
		// it.
		if (element != null && !executionContext.getExecutedElements().contains(element)) {
			executionContext.getExecutedElements().add(element);
		}
	}
}
