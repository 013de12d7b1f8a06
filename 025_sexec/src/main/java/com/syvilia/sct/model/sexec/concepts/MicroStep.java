package com.syvilia.sct.model.sexec.concepts;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.model.sexec.transformation.SexecNames;

/**
 * The micro step of a flow: one reaction of the active states (the flow's react sequence).
 */
@Singleton
public class MicroStep {

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected SexecBuilder sexec;

	protected final ConceptModel.Concept<ExecutionFlow, Method> microStepConcept = ConceptModel
			.<ExecutionFlow, Method> featureConcept(ExecutionFlow.class, Method.class, SexecNames.MICRO_STEP,
					(ExecutionFlow flow) -> {
						Method method = sexec._method(SexecNames.MICRO_STEP);
						typeBuilder._protected(method);
						// A flow without a react sequence passes null in place of the call, yet
						// still gets a micro step that the run cycle can call.
						method.setBody(sexec._sequence(SexecNames.MICRO_STEP,
								flow.getReactSequence() == null ? null : sexec._call(flow.getReactSequence())));
						return method;
					});

	/**
	 * The flow's micro step method; defined on first request.
	 */
	public Method microStep(ExecutionFlow flow) {
		// Uses define, so asking creates the method; the run cycle relies on this.
		return microStepConcept.define(flow);
	}
}
