package com.syvilia.sct.model.sexec.concepts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Reaction;

/**
 * An event-driven state machine only runs a cycle when an event is raised. If it has reactions that
 * need no event (e.g. a guard alone), <code>triggerWithoutEvent</code> runs a cycle without one.
 */
@Singleton
public class TriggerWithoutEventMethod {

	public static final String TRIGGER_WITHOUT_EVENT = "triggerWithoutEvent";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	@Inject
	protected ExpressionExtensions expressionExtensions;

	@Inject
	protected EventQueue eventQueue;

	@Inject
	protected RunCycleMethod runCycleMethod;

	protected final ConceptModel.Concept<ExecutionFlow, Operation> triggerWithoutEventConcept = ConceptModel
			.<ExecutionFlow, Operation> featureConcept(ExecutionFlow.class, Operation.class, TRIGGER_WITHOUT_EVENT,
					(ExecutionFlow flow) -> {
						Operation operation = typeBuilder._op(TRIGGER_WITHOUT_EVENT, typeBuilder._void());
						typeBuilder._public(operation);
						// runCycle defines the run cycle if it is not there yet.
						return typeBuilder._body(operation, exprBuilder._block(exprBuilder._call(runCycleMethod.runCycle(flow))));
					});

	public boolean hasTriggerWithoutEvents(ExecutionFlow flow) {
		// Only event-driven machines need this; cycle-based ones run their cycles from outside
		// anyway.
		if (!eventQueue.isEventDriven(flow)) {
			return false;
		}
		for (Reaction reaction : EcoreUtil2.eAllOfType(flow, Reaction.class)) {
			Check check = reaction.getCheck();
			// A reaction without a check, or whose check has no condition, does not count. A
			// single condition that names no event is enough.
			if (check != null && check.getCondition() != null && !refersToEvent(check.getCondition())) {
				return true;
			}
		}
		return false;
	}

	protected boolean refersToEvent(Expression condition) {
		// The root is tested on its own because eAllContents visits only its descendants.
		if (expressionExtensions.featureOrReference(condition) instanceof Event) {
			return true;
		}
		for (EObject element : EcoreUtil2.eAllContents(condition)) {
			// An event referenced anywhere in the condition counts, even beside a guard in an or.
			if (expressionExtensions.featureOrReference(element) instanceof Event) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The operation that runs a cycle without event; defined on first request.
	 */
	public Operation triggerWithoutEvents(ExecutionFlow flow) {
		return triggerWithoutEventConcept.define(flow);
	}
}
