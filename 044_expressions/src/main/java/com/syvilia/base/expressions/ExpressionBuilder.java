package com.syvilia.base.expressions;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.ThisExpression;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.TypesFactory;

/**
 * Builds expression trees in code, e.g. for the execution model and the generators' code models.
 * The builder methods are meant to be nested:
 * <code>_assign(_ref(x), _integer(1))</code> gives <code>x = 1</code>.
 * <p>
 * Arguments are added to the new expression as they are: an expression that already has a
 * container is moved, not copied.
 */
@Singleton
public class ExpressionBuilder {

	/**
	 * Every expression node is made by this factory. Argument comes from TypesFactory instead.
	 */
	protected ExpressionsFactory factory = ExpressionsFactory.eINSTANCE;

	/**
	 * A reference to a declaration or any other named element. A reference to an operation is a
	 * call of it; the given expressions are its arguments.
	 */
	public ElementReferenceExpression _ref(EObject target, Expression... args) {
		ElementReferenceExpression ref = factory.createElementReferenceExpression();
		ref.setReference(target);
		// A reference to an operation is a call even without arguments. Arguments given for a
		// non-operation target do not make it a call, unlike in _dot.
		ref.setOperationCall(target instanceof Operation);
		addArguments(ref, args);
		return ref;
	}

	/**
	 * An indexed reference: <code>_ref_array(a, i)</code> gives <code>a[i]</code>.
	 */
	public ElementReferenceExpression _ref_array(EObject target, Expression... indices) {
		// Built without arguments, so the call flag follows the target's kind. Indices go to the
		// array selector, not to the arguments.
		ElementReferenceExpression ref = _ref(target);
		ref.setArrayAccess(true);
		for (Expression index : indices) {
			// Several indices are kept in the given order.
			ref.getArraySelector().add(index);
		}
		return ref;
	}

	/**
	 * A call of an operation (or of anything else callable) without an owner, e.g.
	 * <code>runCycle()</code>.
	 */
	public ElementReferenceExpression _call(EObject operation) {
		ElementReferenceExpression call = _ref(operation);
		// Set after _ref, so targets that are not operations also become calls.
		call.setOperationCall(true);
		return call;
	}

	/**
	 * A call of an owner's feature: <code>owner.feature()</code>.
	 */
	public FeatureCall _call(Expression owner, Declaration feature) {
		FeatureCall call = _dot(owner, feature);
		// Set after _dot, for the same reason.
		call.setOperationCall(true);
		return call;
	}

	/**
	 * Access to an owner's feature: <code>owner.feature</code>, or a call
	 * <code>owner.feature(args)</code> when the feature is an operation or arguments are given.
	 */
	public FeatureCall _dot(Expression owner, Declaration feature, Expression... args) {
		FeatureCall call = factory.createFeatureCall();
		call.setOwner(owner);
		call.setFeature(feature);
		// Unlike _ref, giving arguments here turns any feature access into a call.
		call.setOperationCall(feature instanceof Operation || args.length > 0);
		addArguments(call, args);
		return call;
	}

	/**
	 * A meta call of a feature on its owner, e.g. an event's store operation.
	 */
	public MetaCall _meta(Expression owner, Declaration feature) {
		MetaCall call = factory.createMetaCall();
		call.setOwner(owner);
		call.setFeature(feature);
		// A meta call takes no arguments; it is a call only for operations.
		call.setOperationCall(feature instanceof Operation);
		return call;
	}

	/**
	 * Adds arguments to a call and makes it an operation call.
	 */
	public <T extends ArgumentExpression> T _with(T call, Expression... args) {
		addArguments(call, args);
		// Other ArgumentExpression kinds get the arguments but no call flag.
		if (call instanceof ElementReferenceExpression) {
			((ElementReferenceExpression) call).setOperationCall(true);
		} else if (call instanceof FeatureCall) {
			((FeatureCall) call).setOperationCall(true);
		}
		return call;
	}

	public AssignmentExpression _assign(Expression varRef, Expression value) {
		AssignmentExpression assignment = factory.createAssignmentExpression();
		assignment.setVarRef(varRef);
		assignment.setOperator(AssignmentOperator.ASSIGN);
		assignment.setExpression(value);
		return assignment;
	}

	public BlockExpression _block(Expression... expressions) {
		BlockExpression block = factory.createBlockExpression();
		for (Expression expression : expressions) {
			// Null entries are skipped, so optional parts can be passed directly: _block(a, c ? b
			// : null).
			if (expression != null) {
				block.getExpressions().add(expression);
			}
		}
		return block;
	}

	/**
	 * _if, _then and _else return the same node, so they nest: _else(_then(_if(c), t), e).
	 */
	public IfExpression _if(Expression condition) {
		IfExpression ifExpression = factory.createIfExpression();
		ifExpression.setCondition(condition);
		return ifExpression;
	}

	public IfExpression _then(IfExpression ifExpression, Expression then) {
		ifExpression.setThen(then);
		return ifExpression;
	}

	public IfExpression _else(IfExpression ifExpression, Expression otherwise) {
		ifExpression.setElse(otherwise);
		return ifExpression;
	}

	public LogicalRelationExpression _notEquals(Expression left, Expression right) {
		LogicalRelationExpression relation = factory.createLogicalRelationExpression();
		relation.setLeftOperand(left);
		relation.setOperator(RelationalOperator.NOT_EQUALS);
		relation.setRightOperand(right);
		return relation;
	}

	public ReturnExpression _return(Expression expression) {
		ReturnExpression returnExpression = factory.createReturnExpression();
		returnExpression.setExpression(expression);
		return returnExpression;
	}

	/**
	 * Declares a local variable (or any other declaration) where an expression may stand.
	 */
	public DeclarationExpression _declare(Declaration declaration) {
		DeclarationExpression declarationExpression = factory.createDeclarationExpression();
		declarationExpression.setDeclaration(declaration);
		return declarationExpression;
	}

	/**
	 * An initializer with positional arguments, e.g. <code>{a, b}</code>.
	 */
	public InitializationExpression _initialization(List<? extends Expression> values) {
		InitializationExpression initialization = factory.createInitializationExpression();
		for (Expression value : values) {
			// Each value is wrapped in an unnamed Argument, as call arguments are.
			initialization.getArguments().add(argument(value));
		}
		return initialization;
	}

	public LambdaExpression _lambda(Expression body, Parameter... parameters) {
		LambdaExpression lambda = factory.createLambdaExpression();
		for (Parameter parameter : parameters) {
			// The parameters are moved into the lambda, in order.
			lambda.getParameters().add(parameter);
		}
		lambda.setExpression(body);
		return lambda;
	}

	public ThisExpression _this() {
		return factory.createThisExpression();
	}

	public PrimitiveValueExpression _true() {
		return _bool(true);
	}

	public PrimitiveValueExpression _false() {
		return _bool(false);
	}

	public PrimitiveValueExpression _null() {
		return primitive(factory.createNullLiteral());
	}

	/**
	 * Takes an int. Longs go through _value, which checks their range.
	 */
	public PrimitiveValueExpression _integer(int value) {
		IntLiteral literal = factory.createIntLiteral();
		literal.setValue(value);
		return primitive(literal);
	}

	public PrimitiveValueExpression _string(String value) {
		StringLiteral literal = factory.createStringLiteral();
		literal.setValue(value);
		return primitive(literal);
	}

	/**
	 * The expression for a plain Java value, as a type value provider gives it: null, a boolean,
	 * an integral number (byte, short, int, long within the int range, char as its code), a float,
	 * a double or a string gives the matching literal. An expression is returned as it is, and any
	 * other model element (e.g. an enumerator) gives a reference to it.
	 * 
	 * @throws IllegalArgumentException
	 *             for other values and for longs outside the int range
	 */
	public Expression _value(Object value) {
		if (value == null) {
			return _null();
		}
		if (value instanceof Boolean) {
			return _bool((Boolean) value);
		}
		// Byte, short and int widen to int without loss.
		if (value instanceof Byte || value instanceof Short || value instanceof Integer) {
			return _integer(((Number) value).intValue());
		}
		if (value instanceof Long) {
			long longValue = (Long) value;
			// Out-of-range longs are rejected, not truncated: 2147483647 passes, 2147483648
			// throws. The provider's default Long 0 becomes the integer literal 0.
			if (longValue < Integer.MIN_VALUE || longValue > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("Integer value out of range: " + longValue);
			}
			return _integer((int) longValue);
		}
		if (value instanceof Character) {
			// A char gives its numeric code, e.g. 'A' gives 65.
			return _integer((Character) value);
		}
		// Float and double keep separate literal kinds.
		if (value instanceof Float) {
			FloatLiteral literal = factory.createFloatLiteral();
			literal.setValue((Float) value);
			return primitive(literal);
		}
		if (value instanceof Double) {
			DoubleLiteral literal = factory.createDoubleLiteral();
			literal.setValue((Double) value);
			return primitive(literal);
		}
		if (value instanceof String) {
			return _string((String) value);
		}
		// Must come before the EObject check. Otherwise an expression that is also a model element
		// would be wrapped in a reference instead of being returned.
		if (value instanceof Expression) {
			return (Expression) value;
		}
		// An enumerator, as a value provider gives for enumerations, becomes a reference to it.
		if (value instanceof EObject) {
			return _ref((EObject) value);
		}
		// Any other Java type, e.g. a BigInteger, is rejected.
		throw new IllegalArgumentException("No literal for " + value.getClass().getName() + " value " + value);
	}

	protected PrimitiveValueExpression _bool(boolean value) {
		BoolLiteral literal = factory.createBoolLiteral();
		literal.setValue(value);
		return primitive(literal);
	}

	protected PrimitiveValueExpression primitive(Literal literal) {
		PrimitiveValueExpression expression = factory.createPrimitiveValueExpression();
		expression.setValue(literal);
		return expression;
	}

	/**
	 * A positional argument, with no name set.
	 */
	protected Argument argument(Expression value) {
		Argument argument = TypesFactory.eINSTANCE.createArgument();
		argument.setValue(value);
		return argument;
	}

	protected void addArguments(ArgumentExpression call, Expression... args) {
		for (Expression arg : args) {
			// A null argument still adds an Argument, with a null value; unlike _block, nothing
			// here is skipped.
			call.getArguments().add(argument(arg));
		}
	}
}
