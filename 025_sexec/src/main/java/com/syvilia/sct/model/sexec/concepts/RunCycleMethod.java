package com.syvilia.sct.model.sexec.concepts;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.model.sexec.transformation.SexecNames;

/**
 * The run cycle of a flow: trace its start, the micro step (repeated by super steps), clear the in
 * events, trace its end. A cycle-based statechart offers it as API; an event-driven one runs it
 * itself whenever an event is raised.
 */
@Singleton
public class RunCycleMethod {

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	@Inject
	protected SexecBuilder sexec;

	@Inject
	protected MicroStep microStep;

	@Inject
	protected SuperStep superStep;

	@Inject
	protected EventProcessing eventProcessing;

	@Inject
	protected EventQueue eventQueue;

	protected final ConceptModel.Concept<ExecutionFlow, Method> runCycleConcept = ConceptModel
			.<ExecutionFlow, Method> featureConcept(ExecutionFlow.class, Method.class, SexecNames.RUN_CYCLE,
					(ExecutionFlow flow) -> {
						Method method = sexec._method(SexecNames.RUN_CYCLE);
						// Public only for cycle-based machines; event-driven ones call it
						// themselves.
						if (hasRunCycleFunctionAsAPI(flow)) {
							typeBuilder._public(method);
						} else {
							typeBuilder._protected(method);
						}
						// Step order: trace begin, micro step (looped when super steps are on),
						// clear in events, trace end. Clearing after the loop means every micro
						// step of the cycle sees the same raised in events.
						Sequence body = sexec._sequence(SexecNames.RUN_CYCLE, sexec._traceBeginRunCycle());
						body.getSteps().add(sexec._execution(superStep._superStepLoop(flow, exprBuilder._call(microStep.microStep(flow)))));
						// Null when the flow has no in events or EventProcessing.defineFeatures
						// has not run yet, and then no clear step is added. Since the defined run
						// cycle is kept, defineFeatures must run before the run cycle is first
						// requested.
						Method clearInEvents = eventProcessing.clearInEvents(flow);
						if (clearInEvents != null) {
							body.getSteps().add(sexec._execution(exprBuilder._call(clearInEvents)));
						}
						body.getSteps().add(sexec._traceEndRunCycle());
						method.setBody(body);
						return method;
					});

	/**
	 * The run cycle of a flow (defined on first request), or the run cycle operation of another
	 * state machine type (e.g. a generator's state machine class), or null.
	 */
	public Operation runCycle(ComplexType type) {
		if (type instanceof ExecutionFlow) {
			return runCycleConcept.define((ExecutionFlow) type);
		}
		// For other types only an existing operation named runCycle counts; nothing is created.
		for (Declaration feature : type.getFeatures()) {
			if (feature instanceof Operation && SexecNames.RUN_CYCLE.equals(feature.getName())) {
				return (Operation) feature;
			}
		}
		return null;
	}

	public boolean hasRunCycleMethod(ComplexType type) {
		if (type instanceof ExecutionFlow) {
			// For a flow this only asks whether the run cycle is already defined, whereas runCycle
			// would define it.
			return runCycleConcept.definition((ExecutionFlow) type) != null;
		}
		return runCycle(type) != null;
	}

	/**
	 * Only a cycle-based state machine is run from outside.
	 */
	public boolean hasRunCycleFunctionAsAPI(ExecutionFlow flow) {
		return !eventQueue.isEventDriven(flow);
	}
}
