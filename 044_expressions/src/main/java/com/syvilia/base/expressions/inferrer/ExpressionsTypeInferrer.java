package com.syvilia.base.expressions.inferrer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BitwiseAndExpression;
import com.syvilia.base.expressions.expressions.BitwiseOrExpression;
import com.syvilia.base.expressions.expressions.BitwiseXorExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.Guard;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.ShiftExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.SwitchCase;
import com.syvilia.base.expressions.expressions.SwitchExpression;
import com.syvilia.base.expressions.expressions.ThisExpression;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryOperator;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.GenericElement;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.inferrer.AbstractTypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;

/**
 * Infers the types of expressions with the rules of the type system: literals have the built-in
 * types, arithmetic gives the common type of its operands (integer and real give real), logical
 * operators need booleans, comparisons give boolean, references and calls have the type of the
 * referenced declaration, and so on. Violations go to the acceptor of the current inference with
 * the messages below, formatted with the operator and the operand types.
 * <p>
 * A value of type any fits everywhere and takes the type of the other operand; null may be
 * assigned and compared to anything. A null result means that nothing is known about the type
 * (e.g. an unresolved reference); checks with such a result pass.
 * <p>
 * Some elements take their type from where they are used: a literal value and an initialization
 * expression are inferred by {@link #inferByContext(EObject, EObject)} with their container as
 * context. Domains refine this by adding _inferByContext cases.
 */
public class ExpressionsTypeInferrer extends AbstractTypeSystemInferrer {

	/**
	 * Format arguments are the operator literal and then the operand types. The single-operand
	 * variants take one type, and the CONDITION, GUARD, TIME and ARRAY_INDEX messages take only
	 * the offending type.
	 */
	public static final String ASSIGNMENT_OPERATOR = "Assignment operator '%s' may only be applied on compatible types, not on %s and %s.";
	public static final String ARITHMETIC_OPERATORS = "Arithmetic operator '%s' may only be applied on numeric types, not on %s and %s.";
	public static final String ARITHMETIC_OPERATOR = "Arithmetic operator '%s' may only be applied on numeric types, not on %s.";
	public static final String BITWISE_OPERATORS = "Bitwise operator '%s' may only be applied on integer types, not on %s and %s.";
	public static final String BITWISE_OPERATOR = "Bitwise operator '%s' may only be applied on integer types, not on %s.";
	public static final String LOGICAL_OPERATORS = "Logical operator '%s' may only be applied on boolean types, not on %s and %s.";
	public static final String LOGICAL_OPERATOR = "Logical operator '%s' may only be applied on boolean types, not on %s.";
	public static final String COMPARISON_OPERATOR = "Comparison operator '%s' may only be applied on compatible types, not on %s and %s.";
	public static final String POSTFIX_OPERATOR = "Postfix operator '%s' may only be applied on numeric types, not on %s.";
	public static final String COMMON_TYPE = "Could not determine a common type for %s and %s.";
	public static final String CONDITION_BOOLEAN = "Condition must be of type boolean, not %s.";
	public static final String GUARD_BOOLEAN = "Guard must be of type boolean, not %s.";
	public static final String CAST_OPERATOR = "Cannot cast from %s to %s.";
	public static final String ARRAY_INDEX = "Array index must be of type integer, not %s.";
	public static final String ARRAY_ACCESS = "Array access is only possible on arrays, not on %s.";
	public static final String ARGUMENT_COUNT = "Wrong number of arguments for '%s': expected %s, not %s.";
	public static final String ARGUMENT_TYPE = "Argument for parameter '%s' must be of type %s, not %s.";
	public static final String UNKNOWN_PARAMETER = "'%s' has no parameter '%s'.";
	public static final String EVENT_VALUE = "Event '%s' has no value.";
	public static final String EVENT_VALUE_TYPE = "Value of event '%s' must be of type %s, not %s.";
	public static final String TIME_VALUE = "Time value must be of type integer, not %s.";
	public static final String RETURN_TYPE = "Return value must be of type %s, not %s.";
	public static final String INITIAL_VALUE = "Initial value of '%s' must be of type %s, not %s.";
	public static final String INITIALIZATION_ARGUMENT = "Value of '%s' must be of type %s, not %s.";
	public static final String SWITCH_CASE = "Case value must be of type %s, not %s.";

	/**
	 * The issue code of the errors that are not reported by a type assertion.
	 */
	public static final String TYPE_ISSUE = "TypeIssue";

	@Inject
	protected ExpressionExtensions utils;

	// --- literals

	public InferenceResult doInfer(BoolLiteral literal) {
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	public InferenceResult doInfer(IntLiteral literal) {
		return getResultFor(ITypeSystem.INTEGER);
	}

	public InferenceResult doInfer(HexLiteral literal) {
		return getResultFor(ITypeSystem.INTEGER);
	}

	public InferenceResult doInfer(BinaryLiteral literal) {
		return getResultFor(ITypeSystem.INTEGER);
	}

	public InferenceResult doInfer(DoubleLiteral literal) {
		return getResultFor(ITypeSystem.REAL);
	}

	public InferenceResult doInfer(FloatLiteral literal) {
		return getResultFor(ITypeSystem.REAL);
	}

	public InferenceResult doInfer(StringLiteral literal) {
		return getResultFor(ITypeSystem.STRING);
	}

	public InferenceResult doInfer(NullLiteral literal) {
		return getResultFor(ITypeSystem.NULL);
	}

	/**
	 * The literal is inferred in the context of the expression's container, so that a domain may
	 * type e.g. an integer literal by the variable it is assigned to.
	 */
	public InferenceResult doInfer(PrimitiveValueExpression e) {
		// A literal expression without a value gives an unknown type, so the checks on it pass.
		if (e.getValue() == null) {
			return null;
		}
		// A detached expression has no context to infer by, and inferByContext throws on a null
		// context.
		if (e.eContainer() == null) {
			return inferTypeDispatch(e.getValue());
		}
		return inferByContext(e.getValue(), e.eContainer());
	}

	// --- operators

	public InferenceResult doInfer(AssignmentExpression e) {
		InferenceResult varResult = inferTypeDispatch(e.getVarRef());
		InferenceResult valueResult = inferTypeDispatch(e.getExpression());
		// A missing operator counts as plain assignment.
		AssignmentOperator operator = e.getOperator() == null ? AssignmentOperator.ASSIGN : e.getOperator();
		switch (operator) {
		case ASSIGN:
			break;
		case ADD_ASSIGN:
		case SUB_ASSIGN:
		case MULT_ASSIGN:
		case DIV_ASSIGN:
		case MOD_ASSIGN:
			assertNumeric(varResult, valueResult, ARITHMETIC_OPERATORS, operator);
			break;
		// Every operator not listed above must have integer operands on both sides.
		default:
			assertInteger(varResult, valueResult, BITWISE_OPERATORS, operator);
			break;
		}
		// This runs for every operator after the operand check, so a compound assignment can
		// report two errors.
		assertAssignable(varResult, valueResult, String.format(ASSIGNMENT_OPERATOR, operator.getLiteral(), varResult, valueResult));
		// The result is the variable's type, not the value's.
		return varResult;
	}

	public InferenceResult doInfer(ConditionalExpression e) {
		assertCondition(inferTypeDispatch(e.getCondition()), CONDITION_BOOLEAN);
		InferenceResult trueResult = inferTypeDispatch(e.getTrueCase());
		InferenceResult falseResult = inferTypeDispatch(e.getFalseCase());
		assertCompatible(trueResult, falseResult, String.format(COMMON_TYPE, trueResult, falseResult));
		// With any or unknown on one side the other side's type is the result.
		return commonType(trueResult, falseResult);
	}

	public InferenceResult doInfer(LogicalOrExpression e) {
		return inferLogical(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(LogicalAndExpression e) {
		return inferLogical(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(LogicalNotExpression e) {
		InferenceResult result = inferTypeDispatch(e.getOperand());
		if (!isBoolean(result)) {
			// The result stays boolean even for a wrong operand, so enclosing logical operators do
			// not report the same mistake again.
			assertNotType(result, String.format(LOGICAL_OPERATOR, e.getOperator().getLiteral(), result));
		}
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	public InferenceResult doInfer(BitwiseXorExpression e) {
		return inferBitwise(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(BitwiseOrExpression e) {
		return inferBitwise(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(BitwiseAndExpression e) {
		return inferBitwise(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(ShiftExpression e) {
		InferenceResult left = inferTypeDispatch(e.getLeftOperand());
		InferenceResult right = inferTypeDispatch(e.getRightOperand());
		assertInteger(left, right, BITWISE_OPERATORS, e.getOperator());
		// The result is the left operand's type; the right operand is only checked to be an
		// integer.
		return left;
	}

	/**
	 * Equality may compare any compatible values; an order needs comparable ones. The result is a
	 * boolean either way.
	 */
	public InferenceResult doInfer(LogicalRelationExpression e) {
		InferenceResult left = inferTypeDispatch(e.getLeftOperand());
		InferenceResult right = inferTypeDispatch(e.getRightOperand());
		// Formatted once and shared by both checks below.
		String message = String.format(COMPARISON_OPERATOR, literal(e.getOperator()), left, right);
		assertCompatible(left, right, message);
		RelationalOperator operator = e.getOperator();
		// Only equality may compare booleans; an ordering such as true < false is an error,
		// reported against the left operand.
		if (operator != RelationalOperator.EQUALS && operator != RelationalOperator.NOT_EQUALS
				&& (isBooleanType(left) || isBooleanType(right))) {
			assertNotType(left, message);
		}
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	public InferenceResult doInfer(NumericalAddSubtractExpression e) {
		return inferArithmetic(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(NumericalMultiplyDivideExpression e) {
		return inferArithmetic(e.getLeftOperand(), e.getRightOperand(), e.getOperator());
	}

	public InferenceResult doInfer(NumericalUnaryExpression e) {
		InferenceResult result = inferTypeDispatch(e.getOperand());
		// Complement needs an integer; every other unary operator needs a numeric operand.
		if (e.getOperator() == UnaryOperator.COMPLEMENT) {
			if (!isInteger(result)) {
				assertNotType(result, String.format(BITWISE_OPERATOR, e.getOperator().getLiteral(), result));
			}
		} else if (!isNumeric(result)) {
			assertNotType(result, String.format(ARITHMETIC_OPERATOR, literal(e.getOperator()), result));
		}
		// The operand's type is kept: a negated integer stays an integer.
		return result;
	}

	public InferenceResult doInfer(PostFixUnaryExpression e) {
		InferenceResult result = inferTypeDispatch(e.getOperand());
		if (!isNumeric(result)) {
			assertNotType(result, String.format(POSTFIX_OPERATOR, literal(e.getOperator()), result));
		}
		return result;
	}

	/**
	 * A cast is possible between types of which one converts to the other, e.g. from real to
	 * integer and back, but not from boolean to integer.
	 */
	public InferenceResult doInfer(TypeCastExpression e) {
		InferenceResult operandResult = inferTypeDispatch(e.getOperand());
		InferenceResult castResult = inferTypeDispatch(e.getTypeSpecifier());
		// Unknown or any on either side skips the check. Convertibility in either direction is
		// enough.
		if (operandResult != null && castResult != null && !isAnyType(operandResult) && !isAnyType(castResult)
				&& !registry.isConvertableTo(operandResult.getType(), castResult.getType())
				&& !registry.isConvertableTo(castResult.getType(), operandResult.getType())) {
			assertNotType(operandResult, String.format(CAST_OPERATOR, operandResult, castResult));
		}
		// The cast type is returned even when the cast is reported, so enclosing expressions go on
		// with it.
		return castResult;
	}

	public InferenceResult doInfer(ParenthesizedExpression e) {
		return inferTypeDispatch(e.getExpression());
	}

	// --- references and calls

	/**
	 * The type of the referenced element; for an operation its return type, after checking the
	 * arguments. Each array selector selects the element type of an array.
	 */
	public InferenceResult doInfer(ElementReferenceExpression e) {
		EObject reference = e.getReference();
		// Only operation calls are checked against parameters. Arguments of other references are
		// still inferred so that errors inside them are reported.
		if (reference instanceof Operation) {
			checkArguments((Operation) reference, e);
		} else {
			inferArguments(e);
		}
		InferenceResult result = inferTypeDispatch(reference);
		// Selectors are applied only when the expression is marked as an array access.
		return inferArrayAccess(result, e.isArrayAccess() ? e.getArraySelector() : List.of());
	}

	/**
	 * Like an element reference, and a type parameter of the owner's type in the feature's type is
	 * replaced by the owner's binding for it.
	 */
	public InferenceResult doInfer(FeatureCall e) {
		InferenceResult ownerResult = inferTypeDispatch(e.getOwner());
		Declaration feature = e.getFeature();
		if (feature instanceof Operation) {
			checkArguments((Operation) feature, e);
		} else {
			inferArguments(e);
		}
		// The feature is inferred first and then bound: on an owner typed array<integer>, a
		// feature typed by the array's type parameter gives integer.
		InferenceResult result = bindTypeParameter(inferTypeDispatch(feature), ownerResult);
		return inferArrayAccess(result, e.isArrayAccess() ? e.getArraySelector() : List.of());
	}

	public InferenceResult doInfer(EventRaisingExpression e) {
		// Inferred only for the errors in the event reference; its boolean result is not used.
		inferTypeDispatch(e.getEvent());
		if (e.getValue() != null) {
			InferenceResult valueResult = inferTypeDispatch(e.getValue());
			// The value is checked only when the reference resolves to an Event; otherwise only
			// the value itself is inferred.
			EObject event = utils.featureOrReference(e.getEvent());
			if (event instanceof Event) {
				InferenceResult eventResult = eventValueType((Event) event);
				// An event without a value type, or with void, takes no value at all.
				if (eventResult == null || registry.isVoid(eventResult.getType())) {
					assertNotType(valueResult, String.format(EVENT_VALUE, ((Event) event).getName()));
				} else {
					assertAssignable(eventResult, valueResult,
							String.format(EVENT_VALUE_TYPE, ((Event) event).getName(), eventResult, valueResult));
				}
			}
		}
		// Raising an event is a statement and has no value.
		return getResultFor(ITypeSystem.VOID);
	}

	/**
	 * The value of an event has the event's type.
	 */
	public InferenceResult doInfer(EventValueReferenceExpression e) {
		EObject event = utils.featureOrReference(e.getValue());
		if (event instanceof Event) {
			InferenceResult result = eventValueType((Event) event);
			if (result == null || registry.isVoid(result.getType())) {
				// This is reported directly, not through an assertion. The unknown or void result
				// is still returned.
				error(String.format(EVENT_VALUE, ((Event) event).getName()), TYPE_ISSUE);
			}
			return result;
		}
		return inferTypeDispatch(e.getValue());
	}

	// --- statements

	/**
	 * The type of the last expression; void for an empty block.
	 */
	public InferenceResult doInfer(BlockExpression e) {
		// The block is void when empty. Otherwise every expression is inferred for its errors and
		// the last one's type is kept.
		InferenceResult result = getResultFor(ITypeSystem.VOID);
		for (Expression expression : e.getExpressions()) {
			result = inferTypeDispatch(expression);
		}
		return result;
	}

	public InferenceResult doInfer(IfExpression e) {
		assertCondition(inferTypeDispatch(e.getCondition()), CONDITION_BOOLEAN);
		// The branches are inferred only for their errors; an if is always void.
		inferTypeDispatch(e.getThen());
		inferTypeDispatch(e.getElse());
		return getResultFor(ITypeSystem.VOID);
	}

	public InferenceResult doInfer(WhileExpression e) {
		assertCondition(inferTypeDispatch(e.getCondition()), CONDITION_BOOLEAN);
		inferTypeDispatch(e.getBody());
		return getResultFor(ITypeSystem.VOID);
	}

	public InferenceResult doInfer(SwitchExpression e) {
		InferenceResult subjectResult = inferTypeDispatch(e.getSubject());
		for (SwitchCase switchCase : e.getCases()) {
			InferenceResult caseResult = inferTypeDispatch(switchCase.getValue());
			// Each case value must be compatible with the subject. Null and any cases always pass.
			assertCompatible(subjectResult, caseResult, String.format(SWITCH_CASE, subjectResult, caseResult));
			inferTypeDispatch(switchCase.getThen());
		}
		inferTypeDispatch(e.getDefaultCase());
		return getResultFor(ITypeSystem.VOID);
	}

	public InferenceResult doInfer(TryExpression e) {
		inferTypeDispatch(e.getBody());
		inferTypeDispatch(e.getHandler());
		return getResultFor(ITypeSystem.VOID);
	}

	/**
	 * The value must fit the return type of the enclosing operation.
	 */
	public InferenceResult doInfer(ReturnExpression e) {
		// A bare return counts as void and is checked like any other value.
		InferenceResult valueResult = e.getExpression() == null ? getResultFor(ITypeSystem.VOID) : inferTypeDispatch(e.getExpression());
		Operation operation = EcoreUtil2.getContainerOfType(e, Operation.class);
		// Outside an operation, or with no declared return type, nothing is checked.
		if (operation != null && operation.getTypeSpecifier() != null) {
			InferenceResult returnResult = inferTypeDispatch(operation.getTypeSpecifier());
			assertAssignable(returnResult, valueResult, String.format(RETURN_TYPE, returnResult, valueResult));
		}
		return valueResult;
	}

	public InferenceResult doInfer(DeclarationExpression e) {
		return inferTypeDispatch(e.getDeclaration());
	}

	public InferenceResult doInfer(LambdaExpression e) {
		inferTypeDispatch(e.getExpression());
		return getResultFor(ITypeSystem.FUNCTION);
	}

	/**
	 * The complex type that the expression is part of.
	 */
	public InferenceResult doInfer(ThisExpression e) {
		ComplexType type = EcoreUtil2.getContainerOfType(e, ComplexType.class);
		// Outside a complex type the type is unknown.
		return type == null ? null : InferenceResult.from(type);
	}

	/**
	 * Target language code: nothing is known about it.
	 */
	public InferenceResult doInfer(VerbatimExpression e) {
		return getResultFor(ITypeSystem.ANY);
	}

	/**
	 * The initialized type comes from the context: the property, variable, event, parameter or
	 * return type that the value is for. Each argument must fit the property that it initializes.
	 */
	public InferenceResult doInfer(InitializationExpression e) {
		// A detached initialization is any. Its arguments then also infer to any, so their checks
		// pass.
		InferenceResult result = e.eContainer() == null ? getResultFor(ITypeSystem.ANY) : inferByContext(e, e.eContainer());
		for (Argument argument : e.getArguments()) {
			InferenceResult valueResult = inferTypeDispatch(argument.getValue());
			InferenceResult argumentResult = inferByContext(argument, e);
			// An unnamed argument is named by its position in messages: "0" for the first.
			String name = argument.getParameter() != null ? argument.getParameter().getName() : String.valueOf(e.getArguments().indexOf(argument));
			assertAssignable(argumentResult, valueResult, String.format(INITIALIZATION_ARGUMENT, name, argumentResult, valueResult));
		}
		return result;
	}

	// --- reactions

	public InferenceResult doInfer(Guard e) {
		assertCondition(inferTypeDispatch(e.getExpression()), GUARD_BOOLEAN);
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	public InferenceResult doInfer(ReactionTrigger e) {
		// Triggers and guard are inferred only for their errors; the trigger itself has no type.
		e.getTriggers().forEach(this::inferTypeDispatch);
		inferTypeDispatch(e.getGuard());
		return null;
	}

	public InferenceResult doInfer(ReactionEffect e) {
		e.getActions().forEach(this::inferTypeDispatch);
		return null;
	}

	public InferenceResult doInfer(RegularEventSpec e) {
		return inferTypeDispatch(e.getEvent());
	}

	public InferenceResult doInfer(TimeEventSpec e) {
		InferenceResult result = inferTypeDispatch(e.getValue());
		// The result is returned unchanged, even when it is not an integer.
		if (!isInteger(result)) {
			assertNotType(result, String.format(TIME_VALUE, result));
		}
		return result;
	}

	// --- declarations and types

	/**
	 * The declared type; without one the type of the initial value, which must fit a declared
	 * type.
	 */
	public InferenceResult doInfer(Property e) {
		InferenceResult declared = inferTypeDispatch(e.getTypeSpecifier());
		if (e.getInitialValue() == null) {
			return declared;
		}
		InferenceResult initial = inferTypeDispatch(e.getInitialValue());
		if (e.getTypeSpecifier() == null) {
			// Without a declared type the initial value's type is used unchecked.
			return initial;
		}
		assertAssignable(declared, initial, String.format(INITIAL_VALUE, e.getName(), declared, initial));
		return declared;
	}

	/**
	 * A typed element, e.g. an operation (its return type) or a parameter, has the type of its
	 * type specifier.
	 */
	public InferenceResult doInfer(TypedElement e) {
		return inferTypeDispatch(e.getTypeSpecifier());
	}

	/**
	 * An event used as a value tells whether it is raised. The type of the event's value is
	 * {@link #eventValueType(Event)}.
	 */
	public InferenceResult doInfer(Event e) {
		// The event's value is typed by eventValueType, not here.
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	/**
	 * An enumerator has the type of its enumeration.
	 */
	public InferenceResult doInfer(Enumerator e) {
		// The owning enumeration takes precedence over a type specifier.
		if (e.getOwningEnumeration() != null) {
			return InferenceResult.from(e.getOwningEnumeration());
		}
		return inferTypeDispatch(e.getTypeSpecifier());
	}

	/**
	 * A type used as a value, e.g. the owner of a static feature or of an enumerator, is that type.
	 */
	public InferenceResult doInfer(Type e) {
		return InferenceResult.from(e);
	}

	/**
	 * An alias stands for the type that it names.
	 */
	public InferenceResult doInfer(TypeAlias e) {
		return inferTypeDispatch(e.getTypeSpecifier());
	}

	/**
	 * The specified type with its type arguments as bindings; an alias is replaced by the type it
	 * names.
	 */
	public InferenceResult doInfer(TypeSpecifier e) {
		Type type = e.getType();
		// An unresolved type is unknown, so every check against it passes.
		if (type == null || type.eIsProxy()) {
			return null;
		}
		if (type instanceof TypeAlias) {
			// The alias decides the type, so type arguments written on an alias are dropped.
			return inferTypeDispatch(type);
		}
		List<InferenceResult> bindings = new ArrayList<>();
		for (TypeSpecifier typeArgument : e.getTypeArguments()) {
			// An unknown argument is kept as a null binding so that indices still line up with the
			// type parameters.
			bindings.add(inferTypeDispatch(typeArgument));
		}
		return InferenceResult.from(type, bindings);
	}

	public InferenceResult doInfer(Argument e) {
		return inferTypeDispatch(e.getValue());
	}

	// --- inference by context

	/**
	 * The type of an element as the context it is used in requires it. The first matching case
	 * wins, so narrower pairs come first.
	 */
	public InferenceResult inferByContext(EObject e, EObject context) {
		// The Expression case below must stay after the specific expression kinds, or it would
		// take them first.
		if (e instanceof InitializationExpression && context instanceof Property) {
			return _inferByContext((InitializationExpression) e, (Property) context);
		}
		if (e instanceof InitializationExpression && context instanceof AssignmentExpression) {
			return _inferByContext((InitializationExpression) e, (AssignmentExpression) context);
		}
		if (e instanceof InitializationExpression && context instanceof EventRaisingExpression) {
			return _inferByContext((InitializationExpression) e, (EventRaisingExpression) context);
		}
		if (e instanceof InitializationExpression && context instanceof ReturnExpression) {
			return _inferByContext((InitializationExpression) e, (ReturnExpression) context);
		}
		if (e instanceof InitializationExpression && context instanceof Argument) {
			return _inferByContext((InitializationExpression) e, (Argument) context);
		}
		if (e instanceof InitializationExpression && context instanceof Expression) {
			return _inferByContext((InitializationExpression) e, (Expression) context);
		}
		if (e instanceof Argument && context instanceof ArgumentExpression) {
			return _inferByContext((Argument) e, (ArgumentExpression) context);
		}
		if (e instanceof Argument && context instanceof InitializationExpression) {
			return _inferByContext((Argument) e, (InitializationExpression) context);
		}
		// Any other pair falls back to inferring the element alone. A null element or context
		// throws.
		if (e != null && context != null) {
			return _inferByContext(e, context);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(e, context));
	}

	/**
	 * Without a more specific case the element is inferred on its own.
	 */
	protected InferenceResult _inferByContext(EObject e, EObject context) {
		return inferTypeDispatch(e);
	}

	protected InferenceResult _inferByContext(InitializationExpression e, Property context) {
		return inferTypeDispatch(context.getTypeSpecifier());
	}

	protected InferenceResult _inferByContext(InitializationExpression e, AssignmentExpression context) {
		return inferTypeDispatch(context.getVarRef());
	}

	protected InferenceResult _inferByContext(InitializationExpression e, EventRaisingExpression context) {
		EObject event = utils.featureOrReference(context.getEvent());
		return event instanceof Event ? eventValueType((Event) event) : getResultFor(ITypeSystem.ANY);
	}

	protected InferenceResult _inferByContext(InitializationExpression e, ReturnExpression context) {
		Operation operation = EcoreUtil2.getContainerOfType(context, Operation.class);
		return operation == null ? getResultFor(ITypeSystem.ANY) : inferTypeDispatch(operation.getTypeSpecifier());
	}

	protected InferenceResult _inferByContext(InitializationExpression e, Argument context) {
		// An argument is typed by its own context, e.g. the parameter it is passed to.
		return context.eContainer() == null ? getResultFor(ITypeSystem.ANY) : inferByContext(context, context.eContainer());
	}

	/**
	 * Inside other expressions the initialized type is unknown.
	 */
	protected InferenceResult _inferByContext(InitializationExpression e, Expression context) {
		return getResultFor(ITypeSystem.ANY);
	}

	/**
	 * An argument of an operation call has the type of its parameter.
	 */
	protected InferenceResult _inferByContext(Argument e, ArgumentExpression context) {
		EObject target = utils.featureOrReference(context);
		if (target instanceof Operation) {
			// Resolves named, positional and variadic arguments the same way checkArguments does.
			Parameter parameter = parameterOf((Operation) target, context.getArguments(), e);
			if (parameter != null) {
				return inferTypeDispatch(parameter);
			}
		}
		return getResultFor(ITypeSystem.ANY);
	}

	/**
	 * An argument of an initialization has the type of the property that it initializes, by name
	 * or else by position among the properties of the initialized type.
	 */
	protected InferenceResult _inferByContext(Argument e, InitializationExpression context) {
		InferenceResult initialized = context.eContainer() == null ? null : inferByContext(context, context.eContainer());
		// Only a complex type has properties to match arguments against; anything else leaves the
		// argument as any.
		if (initialized != null && initialized.getType() instanceof ComplexType) {
			List<Property> properties = EcoreUtil2.typeSelect(((ComplexType) initialized.getType()).getFeatures(), Property.class);
			Property property = null;
			if (e.getParameter() != null && e.getParameter().getName() != null) {
				// There is no break, so with duplicate property names the last one wins.
				for (Property candidate : properties) {
					if (e.getParameter().getName().equals(candidate.getName())) {
						property = candidate;
					}
				}
			} else {
				// By position: the second argument initializes the second property. Arguments past
				// the last property are any.
				int index = context.getArguments().indexOf(e);
				property = index < properties.size() ? properties.get(index) : null;
			}
			if (property != null) {
				return inferTypeDispatch(property.getTypeSpecifier());
			}
		}
		return getResultFor(ITypeSystem.ANY);
	}

	// --- assertions

	/**
	 * Null is assigned to anything; any takes and gives every value.
	 */
	@Override
	public void assertAssignable(InferenceResult varResult, InferenceResult valueResult, String msg) {
		// Only the value may be null; any on either side always passes.
		if (isAnyType(varResult) || isAnyType(valueResult) || isNullType(valueResult)) {
			return;
		}
		super.assertAssignable(varResult, valueResult, msg);
	}

	/**
	 * Null and any are compatible with every type.
	 */
	@Override
	public void assertCompatible(InferenceResult result1, InferenceResult result2, String msg) {
		// Null or any on either side makes the pair compatible.
		if (isAnyType(result1) || isAnyType(result2) || isNullType(result1) || isNullType(result2)) {
			return;
		}
		super.assertCompatible(result1, result2, msg);
	}

	// --- helpers

	protected InferenceResult inferArithmetic(Expression leftOperand, Expression rightOperand, org.eclipse.emf.common.util.Enumerator operator) {
		InferenceResult left = inferTypeDispatch(leftOperand);
		InferenceResult right = inferTypeDispatch(rightOperand);
		assertNumeric(left, right, ARITHMETIC_OPERATORS, operator);
		return commonType(left, right);
	}

	protected InferenceResult inferBitwise(Expression leftOperand, Expression rightOperand, org.eclipse.emf.common.util.Enumerator operator) {
		InferenceResult left = inferTypeDispatch(leftOperand);
		InferenceResult right = inferTypeDispatch(rightOperand);
		assertInteger(left, right, BITWISE_OPERATORS, operator);
		return commonType(left, right);
	}

	protected InferenceResult inferLogical(Expression leftOperand, Expression rightOperand, org.eclipse.emf.common.util.Enumerator operator) {
		InferenceResult left = inferTypeDispatch(leftOperand);
		InferenceResult right = inferTypeDispatch(rightOperand);
		if (!isBoolean(left) || !isBoolean(right)) {
			// The error is reported against the operand that is not boolean, or the left one if
			// both are not.
			assertNotType(isBoolean(left) ? right : left, String.format(LOGICAL_OPERATORS, literal(operator), left, right));
		}
		return getResultFor(ITypeSystem.BOOLEAN);
	}

	protected void assertNumeric(InferenceResult left, InferenceResult right, String message, org.eclipse.emf.common.util.Enumerator operator) {
		if (!isNumeric(left) || !isNumeric(right)) {
			// Reported against the non-numeric operand, or the left one if both fail.
			assertNotType(isNumeric(left) ? right : left, String.format(message, literal(operator), left, right));
		}
	}

	protected void assertInteger(InferenceResult left, InferenceResult right, String message, org.eclipse.emf.common.util.Enumerator operator) {
		if (!isInteger(left) || !isInteger(right)) {
			// Reported against the non-integer operand, or the left one if both fail.
			assertNotType(isInteger(left) ? right : left, String.format(message, literal(operator), left, right));
		}
	}

	protected void assertCondition(InferenceResult result, String message) {
		if (!isBoolean(result)) {
			assertNotType(result, String.format(message, result));
		}
	}

	/**
	 * Checks the arguments of a call against the operation's parameters: named arguments match
	 * their parameter, the others match by position; a variadic last parameter takes any number of
	 * arguments and optional parameters may be left out.
	 */
	protected void checkArguments(Operation operation, ArgumentExpression call) {
		List<Parameter> parameters = operation.getParameters();
		List<Argument> arguments = call.getArguments();
		// Only a variadic last parameter admits extra arguments.
		boolean varArgs = !parameters.isEmpty() && parameters.get(parameters.size() - 1).isVarArgs();
		int required = 0;
		for (Parameter parameter : parameters) {
			// A variadic parameter may take no arguments, so it never counts as required.
			if (!parameter.isOptional() && !parameter.isVarArgs()) {
				required++;
			}
		}
		// Too few is always an error; too many only without varargs.
		if (arguments.size() < required || (!varArgs && arguments.size() > parameters.size())) {
			// For three parameters with one optional this reads "2 to 3"; for (a, b...) it reads
			// "1 or more".
			String expected = required == parameters.size() ? String.valueOf(required)
					: required + (varArgs ? " or more" : " to " + parameters.size());
			error(String.format(ARGUMENT_COUNT, operation.getName(), expected, arguments.size()), TYPE_ISSUE);
		}
		for (Argument argument : arguments) {
			InferenceResult valueResult = inferTypeDispatch(argument.getValue());
			Parameter parameter = parameterOf(operation, arguments, argument);
			// An unknown name is an error. A surplus positional argument is skipped silently,
			// since the count error already covers it.
			if (parameter == null) {
				if (argument.getParameter() != null) {
					error(String.format(UNKNOWN_PARAMETER, operation.getName(), argument.getParameter().getName()), TYPE_ISSUE);
				}
				continue;
			}
			// The parameter is inferred by its own type specifier, so a variadic parameter is
			// checked against its declared type.
			InferenceResult parameterResult = inferTypeDispatch(parameter);
			assertAssignable(parameterResult, valueResult,
					String.format(ARGUMENT_TYPE, parameter.getName(), parameterResult, valueResult));
		}
	}

	protected void inferArguments(ArgumentExpression call) {
		for (Argument argument : call.getArguments()) {
			inferTypeDispatch(argument.getValue());
		}
	}

	/**
	 * The operation's parameter that takes the argument: the named one, else the one at the
	 * argument's position, else a variadic last parameter. Null if there is none.
	 */
	protected Parameter parameterOf(Operation operation, List<Argument> arguments, Argument argument) {
		List<Parameter> parameters = operation.getParameters();
		if (argument.getParameter() != null) {
			// A named reference outside this operation's parameter list is matched by name
			// instead.
			return parameters.contains(argument.getParameter()) ? argument.getParameter() : byName(parameters, argument.getParameter().getName());
		}
		int index = arguments.indexOf(argument);
		if (index >= 0 && index < parameters.size()) {
			return parameters.get(index);
		}
		// Every argument past the parameter list goes to a variadic last parameter.
		if (!parameters.isEmpty() && parameters.get(parameters.size() - 1).isVarArgs()) {
			return parameters.get(parameters.size() - 1);
		}
		return null;
	}

	protected Parameter byName(List<Parameter> parameters, String name) {
		for (Parameter parameter : parameters) {
			if (parameter.getName() != null && parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	/**
	 * Each selector selects the element type of an array; every index must be an integer.
	 */
	protected InferenceResult inferArrayAccess(InferenceResult result, List<Expression> selectors) {
		InferenceResult current = result;
		for (Expression selector : selectors) {
			InferenceResult indexResult = inferTypeDispatch(selector);
			if (!isInteger(indexResult)) {
				assertNotType(indexResult, String.format(ARRAY_INDEX, indexResult));
			}
			// With an unknown or any array the index is still checked, but no level is taken.
			if (current == null || isAnyType(current)) {
				continue;
			}
			if (!registry.isArray(current.getType())) {
				error(String.format(ARRAY_ACCESS, current), TYPE_ISSUE);
				// After a wrong access the result is unknown, so enclosing expressions do not
				// report it again.
				return null;
			}
			// The element type is the first binding, so array<array<integer>> with two selectors
			// gives integer.
			current = getResult(current, 1);
		}
		return current;
	}

	/**
	 * The result nested the given number of levels deep in the first binding, e.g. the element
	 * type of an array&lt;integer&gt; for 1. Null if a level has no binding.
	 */
	protected InferenceResult getResult(InferenceResult result, int depth) {
		InferenceResult current = result;
		for (int i = 0; i < depth && current != null; i++) {
			// A level without bindings makes the result unknown, and the loop stops.
			current = current.getBindings().isEmpty() ? null : current.getBindings().get(0);
		}
		return current;
	}

	/**
	 * A feature typed by a type parameter of its owner's type, e.g. an element of an array, has the
	 * owner's binding for that parameter.
	 */
	protected InferenceResult bindTypeParameter(InferenceResult featureResult, InferenceResult ownerResult) {
		if (featureResult == null || ownerResult == null || !(featureResult.getType() instanceof TypeParameter)
				|| !(ownerResult.getType() instanceof GenericElement)) {
			return featureResult;
		}
		int index = ((GenericElement) ownerResult.getType()).getTypeParameters().indexOf(featureResult.getType());
		// If the owner gives no binding at that index, or it is null, the type parameter stays.
		if (index >= 0 && index < ownerResult.getBindings().size() && ownerResult.getBindings().get(index) != null) {
			return ownerResult.getBindings().get(index);
		}
		return featureResult;
	}

	/**
	 * The common type of both results. An unknown (null) or any result takes the other one, so that
	 * e.g. integer and any give integer. Null if there is no common type.
	 */
	protected InferenceResult commonType(InferenceResult result1, InferenceResult result2) {
		// Two unknown results give unknown.
		if (result1 == null || isAnyType(result1)) {
			return result2;
		}
		if (result2 == null || isAnyType(result2)) {
			return result1;
		}
		// The same type keeps the first result together with its bindings.
		if (registry.isSame(result1.getType(), result2.getType())) {
			return result1;
		}
		return getCommonType(result1, result2);
	}

	/**
	 * The type of the value that the event carries; null for an event without value type.
	 */
	protected InferenceResult eventValueType(Event event) {
		return inferTypeDispatch(event.getTypeSpecifier());
	}

	protected String literal(org.eclipse.emf.common.util.Enumerator operator) {
		return operator == null ? null : operator.getLiteral();
	}

	protected boolean isAnyType(InferenceResult result) {
		return result != null && registry.isAny(result.getType());
	}

	protected boolean isNullType(InferenceResult result) {
		// Null is recognised by sameness with the registered NULL type.
		return result != null && registry.isSame(result.getType(), registry.getType(ITypeSystem.NULL));
	}

	protected boolean isBooleanType(InferenceResult result) {
		return result != null && registry.isBoolean(result.getType());
	}

	/**
	 * Unknown and any results pass the following checks.
	 */
	protected boolean isBoolean(InferenceResult result) {
		return result == null || isAnyType(result) || registry.isBoolean(result.getType());
	}

	protected boolean isNumeric(InferenceResult result) {
		// Numeric is decided by registry.isReal alone; there is no separate integer test.
		return result == null || isAnyType(result) || registry.isReal(result.getType());
	}

	protected boolean isInteger(InferenceResult result) {
		return result == null || isAnyType(result) || registry.isInteger(result.getType());
	}
}
