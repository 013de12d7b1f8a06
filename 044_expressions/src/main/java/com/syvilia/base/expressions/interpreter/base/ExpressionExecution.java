package com.syvilia.base.expressions.interpreter.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EObject;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BitwiseAndExpression;
import com.syvilia.base.expressions.expressions.BitwiseOrExpression;
import com.syvilia.base.expressions.expressions.BitwiseXorExpression;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixOperator;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.interpreter.AbstractExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.SRuntimeFunction;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;

/**
 * Breaks expressions into instructions. An expression leaves one entry on the value stack: a
 * reference or feature call the slot it names (resolved in the context, the owner's slot for a
 * feature call), any other expression its value. Operands are turned into values with
 * {@link #_value()} where a value is needed.
 */
public class ExpressionExecution extends BaseExecution {

	@Inject
	protected SRuntimeFunction _sRuntimeFunction;

	/**
	 * A meta feature (e.g. of an event) belongs to the run time: the context executes the call.
	 */
	protected void _execution(MetaCall expression) {
		_delegate(expression);
	}

	protected void _execution(BitwiseAndExpression expression) {
		binary(expression);
	}

	protected void _execution(BitwiseOrExpression expression) {
		binary(expression);
	}

	protected void _execution(BitwiseXorExpression expression) {
		binary(expression);
	}

	/**
	 * An enumerator leaves itself, an operation call its result, anything else the slot that its
	 * name resolves to in the scope the program runs in.
	 */
	protected void _execution(ElementReferenceExpression expression) {
		EObject reference = expression.getReference();
		if (expression.isOperationCall()) {
			call(expression);
		} else if (reference instanceof com.syvilia.base.types.Enumerator) {
			// An enumerator is not a slot. It is pushed as itself, and reading a non-slot value
			// gives it back unchanged.
			_execute(() -> context.pushValue(reference));
		} else {
			// A null owner resolves in the scope the program runs in.
			_execute(() -> context.pushValue(resolve(null, reference)));
			// Issued after the slot, because each selection pops the array from below its index.
			arraySelection(expression.isArrayAccess(), expression.getArraySelector());
		}
	}

	/**
	 * Like a reference, the feature resolved in the slot that the owner leaves.
	 */
	protected void _execution(FeatureCall expression) {
		EObject feature = expression.getFeature();
		if (expression.isOperationCall()) {
			call(expression);
		} else if (feature instanceof com.syvilia.base.types.Enumerator) {
			_execute(() -> context.pushValue(feature));
		} else {
			// The owner is left as a slot, without _value, so that the feature is resolved inside
			// the owner's slot.
			_exec(expression.getOwner());
			_execute(() -> context.pushValue(resolve(context.popValue(), feature)));
			arraySelection(expression.isArrayAccess(), expression.getArraySelector());
		}
	}

	/**
	 * The right operand is executed only if the left one is true.
	 */
	protected void _execution(LogicalAndExpression expression) {
		_exec(expression.getLeftOperand());
		_value();
		// The right operand is issued from inside this action, so it runs right after it. Issued
		// only here, it is never evaluated when the left side is false.
		_execute(() -> {
			if (isTrue(context.popValue())) {
				_exec(expression.getRightOperand());
				_value();
			} else {
				// A plain Boolean needs no _value.
				context.pushValue(false);
			}
		});
	}

	protected void _execution(LogicalNotExpression expression) {
		_exec(expression.getOperand());
		_value();
		_execute(() -> context.pushValue(!isTrue(context.popValue())));
	}

	/**
	 * The right operand is executed only if the left one is false.
	 */
	protected void _execution(LogicalOrExpression expression) {
		_exec(expression.getLeftOperand());
		_value();
		_execute(() -> {
			if (isTrue(context.popValue())) {
				context.pushValue(true);
			} else {
				_exec(expression.getRightOperand());
				_value();
			}
		});
	}

	protected void _execution(NumericalUnaryExpression expression) {
		_exec(expression.getOperand());
		_value();
		_execute(() -> context.pushValue(_sRuntimeFunction.evaluate(expression.getOperator().getLiteral(), context.popValue())));
	}

	/**
	 * Increments or decrements the slot; leaves its value from before.
	 */
	protected void _execution(PostFixUnaryExpression expression) {
		// No _value here: the slot itself is needed to write the new value back.
		_exec(expression.getOperand());
		_execute(() -> {
			Object slot = context.popValue();
			// Read before the assignment, so the old value is what is left. For example, 5 leaves
			// 5 and the slot becomes 6.
			Object value = context.getValue(slot);
			String operator = expression.getOperator() == PostFixOperator.DECREMENT ? "-" : "+";
			// The step is the Long 1, the same type an integer literal has.
			assign(slot, _sRuntimeFunction.evaluate(operator, value, 1L));
			context.pushValue(value);
		});
	}

	/**
	 * Assigns the value, converted to the slot's type; a compound assignment applies its operator to
	 * the slot's value and the value first. Leaves the slot's new value.
	 */
	protected void _execution(AssignmentExpression expression) {
		// Slot first, value second: the action pops them in reverse order, value then slot.
		_exec(expression.getVarRef());
		// Only the right side goes through _value. The target must stay a slot.
		_exec(expression.getExpression());
		_value();
		_execute(() -> {
			Object value = context.popValue();
			Object slot = context.popValue();
			AssignmentOperator operator = expression.getOperator();
			// A missing operator counts as a plain assignment.
			if (operator != null && operator != AssignmentOperator.ASSIGN) {
				// The function is looked up by the operator's name. The slot's current value is
				// the left operand.
				value = _sRuntimeFunction.evaluate(AbstractExpressionInterpreter.assignFunctionMap.get(operator.getName()),
						context.getValue(slot), value);
			}
			assign(slot, value);
			// Read back after the assignment, so the result is the value as stored, after
			// conversion to the slot's type.
			context.pushValue(context.getValue(slot));
		});
	}

	/**
	 * The other arithmetic, shift and relational operators: both operands' values, then the
	 * operator.
	 */
	protected void _execution(BinaryExpression expression) {
		binary(expression);
	}

	protected void _execution(ConditionalExpression expression) {
		_exec(expression.getCondition());
		_value();
		_execute(() -> {
			// Only the chosen branch is issued and executed.
			_exec(isTrue(context.popValue()) ? expression.getTrueCase() : expression.getFalseCase());
			_value();
		});
	}

	/**
	 * Leaves the event's slot, then the value if there is one; raising takes both.
	 */
	protected void _execution(EventRaisingExpression expression) {
		_exec(expression.getEvent());
		if (expression.getValue() != null) {
			_exec(expression.getValue());
			_value();
		}
		_execute(() -> {
			// This check must match the one above: the value is on top only if it was pushed, and
			// the event lies below it.
			Object value = expression.getValue() != null ? context.popValue() : null;
			Object event = context.popValue();
			context.raise(event, value);
		});
	}

	/**
	 * The value of the event: its slot's value; a composite event (or a reference event) stands for
	 * its value itself.
	 */
	protected void _execution(EventValueReferenceExpression expression) {
		_exec(expression.getValue());
		_execute(() -> {
			Object event = context.popValue();
			// Reads the slot's own value rather than going through the context's getValue. For an
			// event, getValue can stand for whether it is raised.
			context.pushValue(event instanceof CompositeSlot || !(event instanceof ExecutionSlot) ? event
					: ((ExecutionSlot) event).getValue());
		});
	}

	protected void _execution(ParenthesizedExpression expression) {
		_exec(expression.getExpression());
	}

	protected void _execution(PrimitiveValueExpression expression) {
		// Evaluated once when issued; every run of the action pushes this same object.
		Object value = literal(expression.getValue());
		_execute(() -> context.pushValue(value));
	}

	protected void _execution(TypeCastExpression expression) {
		_exec(expression.getOperand());
		_value();
		_execute(() -> context.pushValue(_sRuntimeFunction.cast(context.popValue(), expression.getType())));
	}

	protected void _execution(Object program) {
		// Reached for any non-null program that has no case of its own.
		throw new InterpreterException("Cannot execute " + program + ".");
	}

	/**
	 * Leaves the result of the call of the operation with the values of the arguments.
	 */
	protected void call(ArgumentExpression expression) {
		List<Expression> arguments = expression.getExpressions();
		for (Expression argument : arguments) {
			_exec(argument);
			_value();
		}
		_execute(() -> {
			// Filled from the end, because the last argument is on top. For f(a, b, c) the stack
			// holds a b c, and c is popped into index 2.
			Object[] values = new Object[arguments.size()];
			for (int i = values.length - 1; i >= 0; i--) {
				values[i] = context.popValue();
			}
			// A resizable list is handed to the call, not the fixed-size list from Arrays.asList.
			context.pushValue(context.call(expression, new ArrayList<>(Arrays.asList(values))));
		});
	}

	/**
	 * Each selector selects an element (by its Long index) of the slot on the value stack.
	 */
	protected void arraySelection(boolean arrayAccess, List<Expression> selectors) {
		// Without array access, any selectors are ignored.
		if (!arrayAccess) {
			return;
		}
		for (Expression selector : selectors) {
			_exec(selector);
			_value();
			_execute(() -> {
				Object index = context.popValue();
				Object array = context.popValue();
				// A Number index becomes a Long, the symbol type that selects an element; for
				// example, Integer 2 becomes 2L. Other indices are passed as they are.
				context.pushValue(context.resolve(array, index instanceof Number ? ((Number) index).longValue() : index));
			});
		}
	}

	/**
	 * The slot that the element's name names in the owner.
	 */
	protected Object resolve(Object owner, EObject element) {
		// An element without a name is looked up with a null name, and the error then reports
		// 'null'.
		String name = element instanceof NamedElement ? ((NamedElement) element).getName() : null;
		Object slot = context.resolve(owner, name);
		// The context returns null for a symbol it cannot resolve.
		if (slot == null) {
			throw new InterpreterException("Could not resolve '" + name + "'.");
		}
		return slot;
	}

	/**
	 * Assigns the value, converted to the type of the slot; null as {@link IInterpreter.Null}.
	 */
	protected void assign(Object slot, Object value) {
		// A reference slot takes a slot, not a typed value, so it is not converted.
		if (slot instanceof ExecutionSlot && !(slot instanceof ReferenceSlot)) {
			value = _sRuntimeFunction.cast(value, ((ExecutionSlot) slot).getType());
		}
		// A Java null is stored as Null.NULL, so that the value semantics reach their Null cases,
		// e.g. clearing a reference.
		context.setValue(slot, value == null ? IInterpreter.Null.NULL : value);
	}

	protected void binary(BinaryExpression expression) {
		_exec(expression.getLeftOperand());
		_value();
		_exec(expression.getRightOperand());
		_value();
		// The operator is read when the instruction is issued.
		Enumerator operator = expression.getOperator();
		_execute(() -> {
			// The right operand was pushed last, so it is popped first.
			Object right = context.popValue();
			Object left = context.popValue();
			context.pushValue(_sRuntimeFunction.evaluate(operator.getLiteral(), left, right));
		});
	}

	/**
	 * Integers as Long, reals as Double, null as {@link IInterpreter.Null}.
	 */
	protected Object literal(Literal literal) {
		return literal instanceof NullLiteral ? IInterpreter.Null.NULL : _sRuntimeFunction.literalValue(literal);
	}

	protected boolean isTrue(Object value) {
		// Only a Boolean counts. A number, a slot or null is an error, e.g. the value 1.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		throw new InterpreterException("A boolean is expected, not " + value + ".");
	}

	/**
	 * Dispatches on the program's type, the more specific types first.
	 */
	@Override
	public void execution(Object program) {
		// The first match wins. A type placed below one of its supertypes is never reached, so a
		// new case goes above its supertypes.
		if (program instanceof MetaCall) {
			_execution((MetaCall) program);
		} else if (program instanceof BitwiseAndExpression) {
			_execution((BitwiseAndExpression) program);
		} else if (program instanceof BitwiseOrExpression) {
			_execution((BitwiseOrExpression) program);
		} else if (program instanceof BitwiseXorExpression) {
			_execution((BitwiseXorExpression) program);
		} else if (program instanceof ElementReferenceExpression) {
			_execution((ElementReferenceExpression) program);
		} else if (program instanceof FeatureCall) {
			_execution((FeatureCall) program);
		} else if (program instanceof LogicalAndExpression) {
			_execution((LogicalAndExpression) program);
		} else if (program instanceof LogicalNotExpression) {
			_execution((LogicalNotExpression) program);
		} else if (program instanceof LogicalOrExpression) {
			_execution((LogicalOrExpression) program);
		} else if (program instanceof NumericalUnaryExpression) {
			_execution((NumericalUnaryExpression) program);
		} else if (program instanceof PostFixUnaryExpression) {
			_execution((PostFixUnaryExpression) program);
		} else if (program instanceof AssignmentExpression) {
			_execution((AssignmentExpression) program);
		} else if (program instanceof BinaryExpression) {
			_execution((BinaryExpression) program);
		} else if (program instanceof ConditionalExpression) {
			_execution((ConditionalExpression) program);
		} else if (program instanceof EventRaisingExpression) {
			_execution((EventRaisingExpression) program);
		} else if (program instanceof EventValueReferenceExpression) {
			_execution((EventValueReferenceExpression) program);
		} else if (program instanceof ParenthesizedExpression) {
			_execution((ParenthesizedExpression) program);
		} else if (program instanceof PrimitiveValueExpression) {
			_execution((PrimitiveValueExpression) program);
		} else if (program instanceof TypeCastExpression) {
			_execution((TypeCastExpression) program);
		} else if (program != null) {
			_execution(program);
		} else {
			// Only a null program ends here.
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(program).toString());
		}
	}
}
