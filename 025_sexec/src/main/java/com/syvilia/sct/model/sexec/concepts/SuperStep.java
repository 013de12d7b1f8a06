package com.syvilia.sct.model.sexec.concepts;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;

/**
 * Super steps: a run cycle repeats its micro step as long as the micro step changes the state
 * configuration. Entering or exiting a state sets the flow's <code>stateConfVectorChanged</code>.
 */
@Singleton
public class SuperStep {

	public static final String STATE_CHANGED = "stateConfVectorChanged";
	public static final String SUPER_STEP_CHANGED = "_superStepChanged";
	public static final String SUPER_STEP_CONTINUE = "_superStepContinue";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	@Inject
	protected SExecExtensions sExecExtensions;

	@Inject
	protected IFlowConfiguration configuration;

	protected final ConceptModel.Concept<ExecutionFlow, Property> stateChangedConcept = ConceptModel
			.<ExecutionFlow, Property> featureConcept(ExecutionFlow.class, Property.class, STATE_CHANGED,
					(ExecutionFlow flow) -> {
						// The flag starts false.
						Property property = typeBuilder._variable(STATE_CHANGED, typeBuilder._boolean(), exprBuilder._false());
						typeBuilder._protected(property);
						typeBuilder._synthetic(property);
						return property;
					});

	/**
	 * The flow's flag that a state was entered or exited; defined on first request.
	 */
	public Property stateChangedProperty(ExecutionFlow flow) {
		return stateChangedConcept.define(flow);
	}

	public boolean isSuperStepsEnabled(ExecutionFlow flow) {
		return configuration.isSuperStepsEnabled(sExecExtensions.statechart(flow));
	}

	/**
	 * Without super steps: the micro step call. With super steps: repeat the micro step while it
	 * changes the state; the flag holds afterwards whether any of them did.
	 * 
	 * <pre>
	 * var _superStepChanged = stateConfVectorChanged
	 * var _superStepContinue = true
	 * while (_superStepContinue) {
	 *     stateConfVectorChanged = false
	 *     microStep()
	 *     _superStepContinue = stateConfVectorChanged
	 *     _superStepChanged = _superStepChanged || stateConfVectorChanged
	 * }
	 * stateConfVectorChanged = _superStepChanged
	 * </pre>
	 * 
	 * A null micro step call gives an empty block.
	 */
	public Expression _superStepLoop(ExecutionFlow flow, ElementReferenceExpression microStepCall) {
		if (!isSuperStepsEnabled(flow)) {
			// Without super steps the call is returned as it is, and no loop variables are
			// declared.
			return microStepCall == null ? exprBuilder._block() : microStepCall;
		}
		Property changed = stateChangedProperty(flow);
		// Starts from the flag's current value, so a change recorded before the loop is kept in
		// the result.
		Property anyChanged = typeBuilder._variable(SUPER_STEP_CHANGED, typeBuilder._boolean(), exprBuilder._ref(changed));
		Property cont = typeBuilder._variable(SUPER_STEP_CONTINUE, typeBuilder._boolean(), exprBuilder._true());

		// The flag is reset before each micro step, so afterwards it tells whether that step alone
		// changed the state, and that decides whether to loop again.
		BlockExpression body = exprBuilder._block(exprBuilder._assign(exprBuilder._ref(changed), exprBuilder._false()),
				microStepCall, exprBuilder._assign(exprBuilder._ref(cont), exprBuilder._ref(changed)));
		// Accumulates across iterations; once any step changed the state it stays true. Example:
		// steps that change, change, then do not change give 3 iterations and true.
		LogicalOrExpression or = ExpressionsFactory.eINSTANCE.createLogicalOrExpression();
		or.setLeftOperand(exprBuilder._ref(anyChanged));
		or.setRightOperand(exprBuilder._ref(changed));
		body.getExpressions().add(exprBuilder._assign(exprBuilder._ref(anyChanged), or));

		// Ends after the first micro step that leaves the state unchanged. It runs at least once
		// because the continue variable starts true.
		WhileExpression loop = ExpressionsFactory.eINSTANCE.createWhileExpression();
		loop.setCondition(exprBuilder._ref(cont));
		loop.setBody(body);
		// The flag gets the accumulated value, so callers learn whether the whole super step
		// changed the state, not just its last micro step, which never did.
		return exprBuilder._block(exprBuilder._declare(anyChanged), exprBuilder._declare(cont), loop,
				exprBuilder._assign(exprBuilder._ref(changed), exprBuilder._ref(anyChanged)));
	}
}
