package com.syvilia.sct.model.stext.validation;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Event;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.Check;

/**
 * A trigger names an event, and so does raise.
 */
public class EventValidator extends STextBaseValidator {

	public static final String TRIGGER_IS_NO_EVENT_MSG = "Trigger '%s' is no event.";
	public static final String TRIGGER_IS_NO_EVENT_CODE = "TriggerIsNoEvent";

	public static final String RAISED_IS_NO_EVENT_MSG = "'%s' is no event and cannot be raised.";
	public static final String RAISED_IS_NO_EVENT_CODE = "RaisedIsNoEvent";

	@Inject
	protected ExpressionExtensions expressionExtensions;

	@Check
	public void checkTrigger(RegularEventSpec trigger) {
		EObject element = expressionExtensions.featureOrReference(trigger.getEvent());
		// Null and unresolved proxies are skipped, so an unresolved name does not get a second
		// error here.
		if (isNoEvent(element)) {
			// The error covers the whole trigger.
			error(String.format(TRIGGER_IS_NO_EVENT_MSG, name(element)), trigger, null, TRIGGER_IS_NO_EVENT_CODE);
		}
	}

	@Check
	public void checkRaisedEvent(EventRaisingExpression raise) {
		EObject element = expressionExtensions.featureOrReference(raise.getEvent());
		if (isNoEvent(element)) {
			error(String.format(RAISED_IS_NO_EVENT_MSG, name(element)), raise, null, RAISED_IS_NO_EVENT_CODE);
		}
	}

	/**
	 * Resolved, but not to an event; an unresolved name is reported as such.
	 */
	protected boolean isNoEvent(EObject element) {
		// Only a resolved element that is not an event counts.
		return element != null && !element.eIsProxy() && !(element instanceof Event);
	}

	protected String name(EObject element) {
		// The element is never null here because isNoEvent excludes null; an unnamed element is
		// shown by its class name.
		return element instanceof NamedElement ? ((NamedElement) element).getName() : element.eClass().getName();
	}
}
