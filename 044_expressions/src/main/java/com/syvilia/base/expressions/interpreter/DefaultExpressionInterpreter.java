package com.syvilia.base.expressions.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixOperator;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

/**
 * Evaluates the expression language. References and feature calls are resolved to the context's
 * slots by the {@link IExecutionSlotResolver}: a variable stands for its value, an event for whether
 * it is raised, a composite slot for itself. Operation calls go to the first
 * {@link IOperationExecutor} that can execute them, else to the value of the slot that the call
 * resolves to.
 */
public class DefaultExpressionInterpreter extends AbstractExpressionInterpreter {

	@Inject
	protected IExecutionSlotResolver resolver;

	@Inject(optional = true)
	protected Set<IOperationExecutor> operationExecutors = Collections.emptySet();

	@Inject
	protected ExpressionExtensions utils;

	@Override
	public Object execute(Expression expression) {
		if (expression instanceof AssignmentExpression) {
			return executeAssignment((AssignmentExpression) expression);
		} else if (expression instanceof ConditionalExpression) {
			return executeConditional((ConditionalExpression) expression);
		} else if (expression instanceof LogicalOrExpression) {
			return executeLogicalOr((LogicalOrExpression) expression);
		} else if (expression instanceof LogicalAndExpression) {
			return executeLogicalAnd((LogicalAndExpression) expression);
		} else if (expression instanceof BinaryExpression) {
			return executeBinary((BinaryExpression) expression);
		} else if (expression instanceof LogicalNotExpression) {
			return executeLogicalNot((LogicalNotExpression) expression);
		} else if (expression instanceof NumericalUnaryExpression) {
			return executeNumericalUnary((NumericalUnaryExpression) expression);
		} else if (expression instanceof PostFixUnaryExpression) {
			return executePostFixUnary((PostFixUnaryExpression) expression);
		} else if (expression instanceof PrimitiveValueExpression) {
			return executeLiteral(((PrimitiveValueExpression) expression).getValue());
		} else if (expression instanceof ElementReferenceExpression || expression instanceof FeatureCall) {
			return executeReference((ArgumentExpression) expression);
		} else if (expression instanceof EventRaisingExpression) {
			return executeEventRaising((EventRaisingExpression) expression);
		} else if (expression instanceof EventValueReferenceExpression) {
			return executeEventValueReference((EventValueReferenceExpression) expression);
		} else if (expression instanceof ParenthesizedExpression) {
			return execute(((ParenthesizedExpression) expression).getExpression());
		} else if (expression instanceof TypeCastExpression) {
			return cast(execute(((TypeCastExpression) expression).getOperand()), ((TypeCastExpression) expression).getType());
		}
		// A null expression gives the message "Cannot evaluate null.".
		throw new InterpreterException("Cannot evaluate " + (expression == null ? null : expression.eClass().getName()) + ".");
	}

	/**
	 * Assigns the value, converted to the slot's type; a compound assignment applies its operator to
	 * the slot's value and the value first. Gives the slot's new value.
	 */
	public Object executeAssignment(AssignmentExpression assignment) {
		// The slot is resolved before the right side is evaluated, so a reference without a slot
		// throws before the right side has any effect.
		ExecutionSlot slot = resolve(assignment.getVarRef());
		Object value = execute(assignment.getExpression());
		AssignmentOperator operator = assignment.getOperator();
		if (operator != null && operator != AssignmentOperator.ASSIGN) {
			// The slot is read after the right side ran, so its effects count: with x = 1, "x +=
			// x++" sets x to 2 + 1 = 3.
			value = _sRuntimeFunction.evaluate(assignFunctionMap.get(operator.getName()), slot.getValue(), value);
		}
		// The result takes the slot's type: an integer slot given 7 / 2.0 = 3.5 holds 3.
		slot.setValue(cast(value, slot.getType()));
		// Gives the converted value, not the value as computed.
		return slot.getValue();
	}

	protected Object executeConditional(ConditionalExpression expression) {
		// Only the chosen branch is evaluated; a condition that is not a Boolean throws.
		return condition(expression.getCondition()) ? execute(expression.getTrueCase()) : execute(expression.getFalseCase());
	}

	/**
	 * The right operand is evaluated only when the left one is false.
	 */
	protected Object executeLogicalOr(LogicalOrExpression expression) {
		return condition(expression.getLeftOperand()) || condition(expression.getRightOperand());
	}

	/**
	 * The right operand is evaluated only when the left one is true.
	 */
	protected Object executeLogicalAnd(LogicalAndExpression expression) {
		return condition(expression.getLeftOperand()) && condition(expression.getRightOperand());
	}

	protected Object executeLogicalNot(LogicalNotExpression expression) {
		return !condition(expression.getOperand());
	}

	/**
	 * An arithmetic, bitwise, shift or relational operator on the values of both operands.
	 */
	protected Object executeBinary(BinaryExpression expression) {
		Object left = execute(expression.getLeftOperand());
		Object right = execute(expression.getRightOperand());
		return _sRuntimeFunction.evaluate(expression.getOperator().getLiteral(), left, right);
	}

	protected Object executeNumericalUnary(NumericalUnaryExpression expression) {
		return _sRuntimeFunction.evaluate(expression.getOperator().getLiteral(), execute(expression.getOperand()));
	}

	/**
	 * Increments or decrements the slot; gives its value from before.
	 */
	protected Object executePostFixUnary(PostFixUnaryExpression expression) {
		ExecutionSlot slot = resolve(expression.getOperand());
		Object value = slot.getValue();
		// Any operator other than DECREMENT increments.
		String operator = expression.getOperator() == PostFixOperator.DECREMENT ? "-" : "+";
		// The step is 1L, so an integer slot stays a Long and a real slot of 2.5 becomes 3.5.
		slot.setValue(cast(_sRuntimeFunction.evaluate(operator, value, 1L), slot.getType()));
		return value;
	}

	/**
	 * Integers as Long, reals as Double.
	 */
	protected Object executeLiteral(Literal literal) {
		return _sRuntimeFunction.literalValue(literal);
	}

	/**
	 * An enumerator stands for itself, an operation call for its result, anything else for the
	 * value of its slot.
	 */
	protected Object executeReference(ArgumentExpression expression) {
		// Calls are tested first; only references that are not calls can be enumerators or slots.
		if (isOperationCall(expression)) {
			return executeOperationCall(expression);
		}
		EObject target = utils.featureOrReference(expression);
		if (target instanceof Enumerator) {
			return target;
		}
		return valueOf(resolve(expression));
	}

	protected Object executeOperationCall(ArgumentExpression call) {
		// Arguments are evaluated left to right, once, before any executor is asked, so their
		// effects happen even when no executor takes the call.
		List<Object> arguments = new ArrayList<>();
		for (Expression argument : call.getExpressions()) {
			arguments.add(execute(argument));
		}
		// Iteration order of the set decides which executor runs when several can; with none bound
		// the set is empty and the call falls to the slot.
		for (IOperationExecutor executor : operationExecutors) {
			if (executor.canExecute(call, context)) {
				return executor.execute(call, context, arguments);
			}
		}
		return valueOf(resolve(call));
	}

	/**
	 * Sets the event's value, converted to its type, when a value is given, and raises it.
	 */
	protected Object executeEventRaising(EventRaisingExpression expression) {
		ExecutionSlot slot = resolve(expression.getEvent());
		if (!(slot instanceof ExecutionEvent)) {
			throw new InterpreterException("'" + slot.getFqName() + "' is not an event.");
		}
		ExecutionEvent event = (ExecutionEvent) slot;
		// Without a value the event keeps the value it had; the raised flag is set after the
		// value.
		if (expression.getValue() != null) {
			event.setValue(cast(execute(expression.getValue()), event.getType()));
		}
		event.setRaised(true);
		// Raising an event has no value.
		return null;
	}

	/**
	 * The value of the event: of a composite event the event itself.
	 */
	protected Object executeEventValueReference(EventValueReferenceExpression expression) {
		ExecutionSlot slot = resolve(expression.getValue());
		// Unlike valueOf, an event here gives its value, not whether it is raised.
		return slot instanceof CompositeSlot ? slot : slot.getValue();
	}

	/**
	 * The value a slot stands for.
	 */
	protected Object valueOf(ExecutionSlot slot) {
		if (slot instanceof ExecutionEvent) {
			// An event as a value is whether it is raised, a Boolean usable in conditions.
			return ((ExecutionEvent) slot).isRaised();
		}
		if (slot instanceof CompositeSlot) {
			return slot;
		}
		return slot.getValue();
	}

	protected boolean condition(Expression expression) {
		Object value = execute(expression);
		// Nothing else counts as a condition: 0, null or a string throws.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		throw new InterpreterException("A boolean is expected, not " + value + ".");
	}

	protected boolean isOperationCall(ArgumentExpression expression) {
		if (expression instanceof FeatureCall) {
			return ((FeatureCall) expression).isOperationCall();
		}
		// Anything that is not a FeatureCall is taken as an ElementReferenceExpression;
		// executeReference is only called for these two.
		return ((ElementReferenceExpression) expression).isOperationCall();
	}

	protected ExecutionSlot resolve(Expression expression) {
		// Throws when the resolver finds no slot for the expression.
		return resolver.resolve(context, expression).orElseThrow(SlotResolutionExceptionSupplier.forContext(expression));
	}
}
