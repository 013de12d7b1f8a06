/*
 * Extends the generic expression execution with statechart-specific expressions: raising an event
 * and referring to an active state. Raising an event evaluates the event operand and the optional
 * value operand, then queues an action that pops their results off the context's value stack and
 * raises the event with that value. execution is the type dispatcher: it tries each known
 * expression type in a fixed order and calls the matching overload, passes any other non-null
 * object to the generic overload, and rejects null.
 */
package com.syvilia.sct.simulation.core.sexec.interpreter;

import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BitwiseAndExpression;
import com.syvilia.base.expressions.expressions.BitwiseOrExpression;
import com.syvilia.base.expressions.expressions.BitwiseXorExpression;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.interpreter.base.ExpressionExecution;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;

import java.util.Arrays;

public class StextExecution extends ExpressionExecution {

	/**
	 * Operands are evaluated event first, then value, so the value sits above the event on the
	 * value stack.
	 */
	protected void _execution(final EventRaisingExpression expression) {
		_exec(expression.getEvent());
		if (expression.getValue() != null) {
			_exec(expression.getValue());
			_value();
		}
		Runnable action = new Runnable() {
			public void run() {
				// The value is popped only when one was pushed, keeping pops matched to pushes;
				// the event, pushed first, comes off last. Without a value the event is raised
				// with null.
				Object value = (expression.getValue() != null) ? context.popValue() : null;
				Object event = context.popValue();
				context.raise(event, value);
			}
		};
		_execute(action);
	}
	
	/**
	 * Active state references are not evaluated here but handed to _delegate.
	 */
	protected void _execution(ActiveStateReferenceExpression expression) {
		_delegate(expression);
	}

	/**
	 * The first instanceof test that matches decides the overload, so a type that is also a
	 * subtype of a later branch is handled by the earlier one; new branches for subtypes must go
	 * above their supertypes.
	 */
	public void execution(final Object expression) {
		if (expression instanceof MetaCall) {
			_execution((MetaCall)expression);
			return;
		} else if (expression instanceof BitwiseAndExpression) {
			_execution((BitwiseAndExpression)expression);
			return;
		} else if (expression instanceof BitwiseOrExpression) {
			_execution((BitwiseOrExpression)expression);
			return;
		} else if (expression instanceof BitwiseXorExpression) {
			_execution((BitwiseXorExpression)expression);
			return;
		} else if (expression instanceof ElementReferenceExpression) {
			_execution((ElementReferenceExpression)expression);
			return;
		} else if (expression instanceof FeatureCall) {
			_execution((FeatureCall)expression);
			return;
		} else if (expression instanceof LogicalAndExpression) {
			_execution((LogicalAndExpression)expression);
			return;
		} else if (expression instanceof LogicalNotExpression) {
			_execution((LogicalNotExpression)expression);
			return;
		} else if (expression instanceof LogicalOrExpression) {
			_execution((LogicalOrExpression)expression);
			return;
		} else if (expression instanceof NumericalUnaryExpression) {
			_execution((NumericalUnaryExpression)expression);
			return;
		} else if (expression instanceof PostFixUnaryExpression) {
			_execution((PostFixUnaryExpression)expression);
			return;
		} else if (expression instanceof AssignmentExpression) {
			_execution((AssignmentExpression)expression);
			return;
		} else if (expression instanceof BinaryExpression) {
			_execution((BinaryExpression)expression);
			return;
		} else if (expression instanceof ConditionalExpression) {
			_execution((ConditionalExpression)expression);
			return;
		} else if (expression instanceof EventRaisingExpression) {
			_execution((EventRaisingExpression)expression);
			return;
		} else if (expression instanceof EventValueReferenceExpression) {
			_execution((EventValueReferenceExpression)expression);
			return;
		} else if (expression instanceof ParenthesizedExpression) {
			_execution((ParenthesizedExpression)expression);
			return;
		} else if (expression instanceof PrimitiveValueExpression) {
			_execution((PrimitiveValueExpression)expression);
			return;
		} else if (expression instanceof TypeCastExpression) {
			_execution((TypeCastExpression)expression);
			return;
		} else if (expression instanceof ActiveStateReferenceExpression) {
			_execution((ActiveStateReferenceExpression) expression);
			return;
		} else if (expression != null) {
			_execution(expression);
			return;
		} else {
			// Null cannot be dispatched and is reported with the offending argument list.
			throw new IllegalArgumentException("Unhandled parameter types: "
					+ Arrays.<Object> asList(expression).toString());
		}
	}
}
