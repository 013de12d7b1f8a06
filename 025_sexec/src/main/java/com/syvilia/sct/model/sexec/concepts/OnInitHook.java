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
 * The behaviour a state machine runs when it is initialized, as the block of its
 * <code>onInit</code> operation. Actions are appended in the order they are added.
 */
@Singleton
public class OnInitHook {

	public static final String ON_INIT = "onInit";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	protected final ConceptModel.Concept<ExecutionFlow, Operation> onInitConcept = ConceptModel
			.<ExecutionFlow, Operation> featureConcept(ExecutionFlow.class, Operation.class, ON_INIT,
					(ExecutionFlow flow) -> {
						Operation hook = typeBuilder._op(ON_INIT, typeBuilder._void());
						typeBuilder._protected(hook);
						typeBuilder._synthetic(hook);
						// Starts as an empty block; addOnInitAction appends to it in call order.
						return typeBuilder._body(hook, exprBuilder._block());
					});

	/**
	 * The flow's init hook, or null if no action was added.
	 */
	public Operation onInitHook(ExecutionFlow flow) {
		// Only looks up, so this stays null until addOnInitAction has run at least once.
		return onInitConcept.definition(flow);
	}

	public Operation addOnInitAction(ExecutionFlow flow, Expression action) {
		// The first call creates the hook. The cast holds as long as the implementation is the
		// block set when the hook was built.
		Operation hook = onInitConcept.define(flow);
		((BlockExpression) hook.getImplementation()).getExpressions().add(action);
		return hook;
	}
}
