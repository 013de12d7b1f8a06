package com.syvilia.sct.model.stext.validation;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.validation.SGraphJavaValidator;
import com.syvilia.sct.model.stext.resource.StextResource;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.CheckType;
import org.eclipse.xtext.validation.ComposedChecks;

/**
 * The SText language's validator, registered for the statechart model and the SText elements in it:
 * the structure of the statechart (SGraphJavaValidator), the specifications (syntax and unresolved
 * references), names, types of expressions, events, reactions, entry and exit points, choices and
 * states, and variables.
 */
@ComposedChecks(validators = { SGraphJavaValidator.class, SpecificationValidator.class, STextNamesValidator.class,
		GuardValidator.class, ScopeValidator.class, EventValidator.class, EntryExitPointValidator.class, ReactionValidator.class,
		ChoiceValidator.class, StateValidator.class, VariableValidator.class })
public class STextValidator extends AbstractSTextValidator {

	public static final String TRANSITION_WITHOUT_TRIGGER_MSG = "Missing trigger: a transition from a simple state needs one ('always' or 'oncycle' take it in every cycle).";
	public static final String TRANSITION_WITHOUT_TRIGGER_CODE = "TransitionWithoutTrigger";

	@Inject
	protected ITypeSystemInferrer typeInferrer;

	/**
	 * A transition from a state without substates is never taken without a trigger. A composite
	 * state is left without one through its exits.
	 */
	@Check(CheckType.FAST)
	public void transitionsWithNoTrigger(Transition transition) {
		// A transition without a trigger is left alone if its source is a composite state or
		// anything that is not a State.
		if (transition.getTrigger() == null && transition.getSource() instanceof com.syvilia.sct.model.sgraph.State && ((com.syvilia.sct.model.sgraph.State) transition.getSource()).isLeaf()) {
			warning(TRANSITION_WITHOUT_TRIGGER_MSG, transition, null, TRANSITION_WITHOUT_TRIGGER_CODE);
		}
	}

	/**
	 * The actions of an effect must be typed correctly (assignments, raised values, calls).
	 */
	@Check
	public void checkActionTypes(Expression action) {
		// Only the top-level actions of an effect are checked. Their sub-expressions are inferred
		// along with them, and guards are checked by GuardValidator.
		if (action.eContainer() instanceof ReactionEffect) {
			checkTypes(action);
		}
	}

	@Check
	public void checkTimeEventTypes(TimeEventSpec timeEvent) {
		// Type errors in the time value are reported on the whole time event.
		checkTypes(timeEvent);
	}

	/**
	 * The initial value of a variable must fit its type.
	 */
	@Check
	public void checkVariableTypes(VariableDefinition variable) {
		checkTypes(variable);
	}

	// Unlike STextBaseValidator.checkTypes, every issue that is not an error is reported as a
	// warning, info included.
	protected void checkTypes(EObject element) {
		ListBasedValidationIssueAcceptor acceptor = new ListBasedValidationIssueAcceptor();
		typeInferrer.infer(element, acceptor);
		for (ValidationIssue issue : acceptor.getIssues()) {
			if (issue.getSeverity() == ValidationIssue.Severity.ERROR) {
				error(issue.getMessage(), element, null, issue.getIssueCode());
			} else {
				warning(issue.getMessage(), element, null, issue.getIssueCode());
			}
		}
	}

	/**
	 * Also responsible for the elements of statechart files, which are no Xtext resources.
	 */
	@Override
	protected boolean isResponsible(Map<Object, Object> context, EObject eObject) {
		// The StextResource test comes first, so elements of statechart files are validated even
		// where the inherited rule would decline them.
		return eObject.eResource() instanceof StextResource || super.isResponsible(context, eObject);
	}
}
