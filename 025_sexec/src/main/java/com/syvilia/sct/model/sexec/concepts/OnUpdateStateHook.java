package com.syvilia.sct.model.sexec.concepts;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * The behaviour a state machine runs after each change of its active states, as the block of its
 * <code>onUpdateState</code> operation.
 */
@Singleton
public class OnUpdateStateHook {

	public static final String ON_UPDATE_STATE = "onUpdateState";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	protected final ConceptModel.Concept<ExecutionFlow, Operation> onUpdateStateConcept = ConceptModel
			.<ExecutionFlow, Operation> featureConcept(ExecutionFlow.class, Operation.class, ON_UPDATE_STATE,
					(ExecutionFlow flow) -> {
						Operation hook = typeBuilder._op(ON_UPDATE_STATE, typeBuilder._void());
						typeBuilder._protected(hook);
						typeBuilder._synthetic(hook);
						// Starts as an empty block that addOnUpdateStateBehavior fills.
						return typeBuilder._body(hook, exprBuilder._block());
					});

	public Operation addOnUpdateStateBehavior(ExecutionFlow flow, Expression behavior) {
		// The first call creates the hook, and later calls append to it, so behaviours run in the
		// order they were added. The cast relies on the implementation being that block.
		Operation hook = onUpdateStateConcept.define(flow);
		((BlockExpression) hook.getImplementation()).getExpressions().add(behavior);
		return hook;
	}
}
