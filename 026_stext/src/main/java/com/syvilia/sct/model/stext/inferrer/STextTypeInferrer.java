package com.syvilia.sct.model.stext.inferrer;

import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.inferrer.ExpressionsTypeInferrer;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.SubmachineReferenceExpression;

import org.eclipse.emf.ecore.EObject;

/**
 * Infers the types of SText expressions: the rules of the Expressions language (events as values
 * are booleans, valueof(e) has the event's type, guards and conditions must be boolean, time values
 * integer, assigned and raised values must fit), and those of statecharts: active(state) is a
 * boolean, an operation without return type returns void, a submachine reference has the type of
 * the submachine, and an event with a value type is raised with a value.
 */
public class STextTypeInferrer extends ExpressionsTypeInferrer {

	/**
	 * Formatted with the event's name and its value type.
	 */
	public static final String EVENT_VALUE_MISSING = "Event '%s' must be raised with a value of type %s.";

	public InferenceResult doInfer(ActiveStateReferenceExpression e) {
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	public InferenceResult doInfer(SubmachineReferenceExpression e) {
		return inferTypeDispatch(e.getSubmachine());
	}

	public InferenceResult doInfer(OperationDefinition e) {
		return e.getTypeSpecifier() == null ? getResultFor(ITypeSystem.VOID) : inferTypeDispatch(e.getTypeSpecifier());
	}

	@Override
	public InferenceResult doInfer(EventRaisingExpression e) {
		// The inherited result is returned unchanged; this override only adds an error.
		InferenceResult result = super.doInfer(e);
		// Only a raise without a value is checked here.
		if (e.getValue() == null) {
			EObject event = utils.featureOrReference(e.getEvent());
			// A reference that does not lead to an event is not checked.
			if (event instanceof Event) {
				InferenceResult valueType = eventValueType((Event) event);
				// A null or void value type means the event takes no value, so raising it bare is
				// allowed.
				if (valueType != null && !registry.isVoid(valueType.getType())) {
					error(String.format(EVENT_VALUE_MISSING, ((Event) event).getName(), valueType), TYPE_ISSUE);
				}
			}
		}
		return result;
	}
}
