/*
 * Adds two SCXML-specific checks on top of the statechart text validator. The composed validators
 * supply the shared model, expression and language-feature checks. The validation framework calls
 * each @Check method for model elements of its parameter type. One check rejects 'always' events
 * in local reactions that have no guard, and the other rejects assignments nested inside another
 * expression. Both report an error on the offending element, each with a fixed message and issue
 * code.
 */
package com.syvilia.sct.domain.scxml.validation;

import com.google.common.collect.Iterables;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.validation.ExpressionsValidator;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sgraph.validation.SGraphJavaValidator;
import com.syvilia.sct.model.stext.stext.AlwaysEvent;
import com.syvilia.sct.model.stext.stext.LocalReaction;
import com.syvilia.sct.model.stext.validation.ChoiceValidator;
import com.syvilia.sct.model.stext.validation.EntryExitPointValidator;
import com.syvilia.sct.model.stext.validation.EventValidator;
import com.syvilia.sct.model.stext.validation.GuardValidator;
import com.syvilia.sct.model.stext.validation.ReactionValidator;
import com.syvilia.sct.model.stext.validation.STextNamesValidator;
import com.syvilia.sct.model.stext.validation.STextValidator;
import com.syvilia.sct.model.stext.validation.ScopeValidator;
import com.syvilia.sct.model.stext.validation.SpecificationValidator;
import com.syvilia.sct.model.stext.validation.StateValidator;

import java.util.function.Consumer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.ComposedChecks;

/**
 * The checks of these validators run alongside this class's own checks, grouped as model
 * dependencies, expression dependencies and language features.
 */
@ComposedChecks(validators = {
		// model dependencies
		SGraphJavaValidator.class,
		// expression dependencies
		ExpressionsValidator.class,
		// language features
		STextNamesValidator.class,
		GuardValidator.class,
		ScopeValidator.class,
		SpecificationValidator.class,
		EventValidator.class,
		EntryExitPointValidator.class,
		ReactionValidator.class,
		ChoiceValidator.class,
		StateValidator.class })
/**
 * SCXML validator
 */
public class SCXMLValidator extends STextValidator {
	
	/**
	 * Always triggers should not be used without guards in local state
	 * reactions
	 */
	public static String ALWAYS_WITHOUT_TRIGGER_MSG = "'always' and 'oncycle' must not be used in local reactions without guard";
	public static String ALWAYS_WITHOUT_TRIGGER_CODE = "AlwaysWithoutTrigger";
	@Check
	public void checkAlwaysTriggerWithoutGuards(final ReactionTrigger trigger) {
		// A trigger with a guard is accepted whatever events it lists, so only unguarded triggers
		// reach the checks below.
		if (trigger.getGuard() != null)
			return;
		// Triggers held by anything other than a local reaction are not examined.
		if (trigger.eContainer() instanceof LocalReaction) {
			// Raises one error per always event and attaches it to that event rather than to the
			// whole trigger; the null feature marks the event element itself.
			Consumer<AlwaysEvent> reportAlways = it -> error(
					ALWAYS_WITHOUT_TRIGGER_MSG, it, null,
					ALWAYS_WITHOUT_TRIGGER_CODE);

			// Only the AlwaysEvent entries of the trigger list are reported. For example, the
			// triggers 'always, ev' give one error, and all other event kinds pass.
			Iterables.filter(
					trigger.getTriggers(), AlwaysEvent.class)
					.forEach(
							reportAlways);
		}
	}
	
	public static String INLINE_ASSIGNMENT_MSG = "Inline assignments are not allowed.";
	public static String INLINE_ASSIGNMENT_CODE = "InlineAssignment";

	@Check
	public void checkInlineAssignment(final AssignmentExpression it) {
		// Only the direct container is examined. An assignment whose parent is another Expression
		// is an error, and one held by a non-expression element passes.
		EObject container = it.eContainer();
		if (container instanceof Expression)
			error(INLINE_ASSIGNMENT_MSG, it, null, INLINE_ASSIGNMENT_CODE);
	}
}
