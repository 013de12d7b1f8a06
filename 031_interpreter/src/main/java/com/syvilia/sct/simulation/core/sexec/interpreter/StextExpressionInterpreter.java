package com.syvilia.sct.simulation.core.sexec.interpreter;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.interpreter.DefaultExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;

/**
 * Evaluates SText expressions over an execution context: the expression language, and whether a
 * state is active (<code>active(State)</code>, a composite state while one of its substates is) and
 * the meta features of events (<code>e.value</code>, <code>e.clear()</code>).
 */
public class StextExpressionInterpreter extends DefaultExpressionInterpreter {

	@Override
	public Object execute(Expression expression) {
		if (expression instanceof ActiveStateReferenceExpression) {
			return isActive(((ActiveStateReferenceExpression) expression).getValue());
		}
		if (expression instanceof MetaCall) {
			return executeMetaCall((MetaCall) expression);
		}
		return super.execute(expression);
	}

	/**
	 * A state that the expression refers to by proxy (e.g. an expression of a flow) is resolved in the
	 * resource set of the context's statechart.
	 */
	protected boolean isActive(EObject state) {
		// Without a source element the proxy stays unresolved, matches no active state by
		// identity, and the result is false.
		if (state != null && state.eIsProxy() && context.getType() instanceof ExecutionFlow
				&& ((ExecutionFlow) context.getType()).getSourceElement() != null) {
			state = EcoreUtil.resolve(state, ((ExecutionFlow) context.getType()).getSourceElement());
		}
		for (EObject active : context.getActiveStates()) {
			// Walking up the containers makes every enclosing state active too: with C active
			// inside B inside A, active(A) and active(B) are both true.
			for (EObject e = active; e != null; e = e.eContainer()) {
				if (e == state) {
					return true;
				}
			}
		}
		return false;
	}

	protected Object executeMetaCall(MetaCall call) {
		ExecutionSlot owner = resolve(call.getOwner());
		String name = call.getFeature() instanceof NamedElement ? ((NamedElement) call.getFeature()).getName() : null;
		if (owner instanceof ExecutionEvent) {
			if ("value".equals(name)) {
				// A composite event is returned as the slot itself, so its members can be read
				// from it; other events give their plain value.
				return owner instanceof CompositeSlot ? owner : owner.getValue();
			}
			if ("clear".equals(name)) {
				((ExecutionEvent) owner).setRaised(false);
				return null;
			}
		}
		// Reached for owners that are no event and for unknown features; the name is null when the
		// feature is not a named element.
		throw new InterpreterException("Cannot evaluate the meta feature '" + name + "' of '" + owner.getFqName() + "'.");
	}
}
