package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.c.CExpressionsGenerator;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The C++ code of expressions. The state machine's members are reached by their names (a member of a
 * named interface through its instance, <code>ifaceUser.x</code>), an operation is called on its
 * callback (<code>operationCallback->op(1)</code>), a method of the flow is a method of the class,
 * raising an event is done by {@link EventRaisingCode}. Namespaces and classes are separated with
 * <code>::</code>. Every expression has a <code>_code</code> case that {@link #code(EObject)} chooses, and
 * a reference one by what it refers to ({@link #code(Expression, Object)}).
 */
public class CppExpressionsGenerator extends CExpressionsGenerator {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected ExpressionExtensions _expressionExtensions;

	@Inject
	@Extension
	protected StatechartUtil _statechartUtil;

	@Inject
	@Extension
	protected EventRaisingCode _eventRaisingCode;

	@Inject
	@Extension
	protected FeatureCallSeparator _featureCallSeparator;

	@Inject
	@Extension
	protected OriginTracing _originTracing;

	@Override
	protected CharSequence _code(BoolLiteral it) {
		return it.isValue() ? "true" : "false";
	}

	protected CharSequence _code(Argument it) {
		return code(it.getValue());
	}

	protected CharSequence _code(TypeSpecifier it) {
		return _iCodegenTypeSystemAccess.getTargetLanguageName(it);
	}

	/**
	 * An initializer list, e.g. <code>{1, 2}</code>.
	 */
	protected CharSequence _code(InitializationExpression it) {
		// The brace is already in result, so length > 1 means an argument was written. {1, 2} for
		// two arguments, {} for none.
		StringBuilder result = new StringBuilder("{");
		for (Argument argument : it.getArguments()) {
			result.append(result.length() > 1 ? ", " : "").append(code(argument.getValue()));
		}
		return result.append('}');
	}

	@Override
	protected CharSequence _code(BlockExpression it) {
		return statement(it);
	}

	protected CharSequence _code(IfExpression it) {
		return statement(it);
	}

	protected CharSequence _code(WhileExpression it) {
		return statement(it);
	}

	protected CharSequence _code(DeclarationExpression it) {
		return statement(it);
	}

	protected CharSequence _code(TryExpression it) {
		// catch (...) takes any exception; the body and the handler are both written as blocks.
		return "try " + block(it.getBody()) + " catch (...) " + block(it.getHandler());
	}

	/**
	 * Clearing an event resets its flag.
	 */
	@Override
	public CharSequence statement(Expression it) {
		// A clear is an assignment (flag = false), so it becomes a statement with just a
		// semicolon.
		if (it instanceof MetaCall && isClearEvent((MetaCall) it)) {
			return code(it) + ";";
		}
		return super.statement(it);
	}

	/**
	 * The values of the arguments, separated by commas.
	 */
	public CharSequence argumentsCode(ArgumentExpression it) {
		// Commas go only between values; no expressions give an empty text.
		StringBuilder result = new StringBuilder();
		for (Expression expression : it.getExpressions()) {
			result.append(result.length() > 0 ? ", " : "").append(code(expression));
		}
		return result;
	}

	/**
	 * What reaches the event of an expression from outside: its owner, e.g. <code>sub-></code>.
	 */
	public CharSequence context(Expression it) {
		if (it instanceof FeatureCall) {
			FeatureCall call = (FeatureCall) it;
			// The "" makes the + a string concatenation, whatever types code and callSep return.
			return code(call.getOwner()) + "" + _featureCallSeparator.callSep(call.getOwner());
		}
		// A plain reference has no owner, so it gets no prefix.
		return "";
	}

	/**
	 * The text of a string literal, which is then written with Java's escapes.
	 */
	public String escaped(String it) {
		// A null text is written as empty.
		return it == null ? "" : it;
	}

	/**
	 * The expression as its receiver takes it: as it is.
	 */
	protected CharSequence _castToReciever(EObject it, String expression) {
		return expression;
	}

	/**
	 * <code>p.value</code> of a pointer <code>p</code> is the value that it points to.
	 */
	protected boolean isValueOnPointer(FeatureCall it) {
		// Only an extension property named value counts; any other property of that name is an
		// ordinary member.
		return it.getFeature() instanceof Property && _iTypeSystem.isExtensionProperty((Property) it.getFeature())
				&& "value".equals(((Property) it.getFeature()).getName());
	}

	/**
	 * The initializer of a member, written after its name: <code>{value}</code>, or the default value
	 * of its type.
	 */
	public CharSequence calculateInitialValue(Property it) {
		// No initial value gives {}, which value-initializes the member in C++, e.g. 0 for an
		// integer.
		return it.getInitialValue() == null ? "{}" : "{" + code(it.getInitialValue()) + "}";
	}

	public String stateEnumerator(Enumerator it) {
		return _literals.asLiteral(it);
	}

	// ---- relations

	protected CharSequence _code(LogicalRelationExpression it, Void lType, Void rType) {
		// Void admits only null, so both types are null here; the casts choose the superclass case
		// with Object types.
		return super._code(it, (Object) lType, (Object) rType);
	}

	// ---- references

	protected CharSequence _code(MetaCall it, Declaration target) {
		Declaration definition = _sExecExtensions.definition(it.getOwner());
		// The clear check comes first, so a clear target that is also a Property is never read as
		// the event's value.
		if (definition instanceof Event && EventProcessing.CLEAR.equals(target.getName())) {
			return _cppNaming.access(definition) + " = false";
		}
		if (definition instanceof Event && target instanceof Property) {
			return _cppNaming.valueAccess((Event) definition);
		}
		return metaCallCode(it, definition, target);
	}

	protected CharSequence _metaCallCode(MetaCall it, Event subject, Property metaFeature) {
		return _cppNaming.valueAccess(subject);
	}

	protected CharSequence _metaCallCode(MetaCall it, EObject subject, EObject metaFeature) {
		// Parentheses and arguments are written only for an operation call, e.g. owner.op(1);
		// otherwise owner.member.
		return code(it.getOwner()) + "." + _cppNaming.access(metaFeature) + (it.isOperationCall() ? "(" + argumentsCode(it) + ")" : "");
	}

	public CharSequence metaCallCode(MetaCall it, EObject subject, EObject metaFeature) {
		// Picks the case by runtime types: an event's property gives its value, anything else the
		// general case.
		if (subject instanceof Event && metaFeature instanceof Property) {
			return _metaCallCode(it, (Event) subject, (Property) metaFeature);
		}
		return _metaCallCode(it, subject, metaFeature);
	}

	@Override
	protected CharSequence _code(ElementReferenceExpression it, Method target) {
		// A method of the flow is called as a member function under its function name.
		return _cppNaming.functionName(target) + "(" + argumentsCode(it) + ")";
	}

	@Override
	protected CharSequence _code(ElementReferenceExpression it, OperationDefinition target) {
		return _cppNaming.access(target) + "(" + argumentsCode(it) + ")";
	}

	@Override
	protected CharSequence _code(FeatureCall it, OperationDefinition target) {
		return _cppNaming.access(target) + "(" + argumentsCode(it) + ")";
	}

	@Override
	protected CharSequence _code(ElementReferenceExpression it, Operation target) {
		return _cppNaming.access(target) + "(" + argumentsCode(it) + ")";
	}

	@Override
	protected CharSequence _code(FeatureCall it, Operation target) {
		// The owner's code and its call separator come before the call.
		return code(it.getOwner()) + "" + _featureCallSeparator.callSep(it.getOwner()) + _cppNaming.access(target) + "(" + argumentsCode(it) + ")";
	}

	/**
	 * A named interface of another state machine (valve.ctrl) is reached through its getter:
	 * <code>valve->getCtrl()</code>.
	 */
	@Override
	protected CharSequence _code(FeatureCall it, Property target) {
		// Both must hold: a container of several state machines and a Scope origin. Anything else
		// is an ordinary member through the owner.
		if (_statechartUtil.isMultiSM(target.eContainer()) && _originTracing.origin(target) instanceof Scope) {
			return context(it) + "" + _cppNaming.asGetter((Scope) _originTracing.origin(target)) + "()";
		}
		return code(it.getOwner()) + "" + _featureCallSeparator.callSep(it.getOwner()) + _cppNaming.access(target);
	}

	/**
	 * A variable of another state machine (var valve : Valve) is read through its getter:
	 * <code>valve->getTurns()</code>.
	 */
	@Override
	protected CharSequence _code(FeatureCall it, VariableDefinition target) {
		// A variable of this state machine is left to the C case.
		if (_statechartUtil.isMultiSM(target.eContainer())) {
			return context(it) + "" + _cppNaming.asGetter(target) + "()";
		}
		return super._code(it, target);
	}

	/**
	 * A variable of another state machine is written through its setter, a compound assignment
	 * with its getter's value: <code>valve->setTurns(valve->getTurns() + (10))</code>.
	 */
	@Override
	protected CharSequence _code(AssignmentExpression it) {
		EObject target = _expressionExtensions.featureOrReference(it.getVarRef());
		if (target instanceof VariableDefinition && _statechartUtil.isMultiSM(target.eContainer())) {
			// Dropping the literal's last character turns a compound operator into its binary one:
			// += gives +. valve.turns *= a + b becomes valve->setTurns(valve->getTurns() * (a +
			// b)). The parentheses keep the right side whole.
			String operator = it.getOperator().getLiteral();
			return context(it.getVarRef()) + _cppNaming.asSetter((VariableDefinition) target) + "("
					+ (it.getOperator() == AssignmentOperator.ASSIGN ? code(it.getExpression())
							: code(it.getVarRef()) + " " + operator.substring(0, operator.length() - 1) + " (" + code(it.getExpression()) + ")")
					+ ")";
		}
		return super._code(it);
	}

	/**
	 * A postfix <code>++</code> or <code>--</code> on a variable of another state machine goes through its
	 * setter as well: <code>valve->setTurns(valve->getTurns() + 1)</code>.
	 */
	@Override
	protected CharSequence _code(PostFixUnaryExpression it) {
		EObject target = _expressionExtensions.featureOrReference(it.getOperand());
		if (target instanceof VariableDefinition && _statechartUtil.isMultiSM(target.eContainer())) {
			// The operator literal's first character gives + for ++ and - for --.
			return context(it.getOperand()) + _cppNaming.asSetter((VariableDefinition) target) + "(" + code(it.getOperand()) + " "
					+ it.getOperator().getLiteral().charAt(0) + " 1)";
		}
		return super._code(it);
	}

	protected CharSequence _code(ElementReferenceExpression it, Event target) {
		return _cppNaming.access(target);
	}

	protected CharSequence _code(ElementReferenceExpression it, ComplexType target) {
		return _literals.asLiteral(target);
	}

	protected CharSequence _code(FeatureCall it, ComplexType target) {
		return _literals.asLiteral(target);
	}

	protected CharSequence _code(FeatureCall it, EnumerationType target) {
		return _literals.asLiteral(target);
	}

	protected CharSequence _code(ElementReferenceExpression it, com.syvilia.base.types.Package target) {
		return target.getName();
	}

	protected CharSequence _code(FeatureCall it, com.syvilia.base.types.Package target) {
		// Nested packages are joined with ::, e.g. a::b.
		return code(it.getOwner()) + "::" + target.getName();
	}

	protected CharSequence _code(DeclarationExpression it, Property target) {
		return statement(it);
	}

	protected CharSequence _code(DeclarationExpression it, Declaration target) {
		// A declaration expression for any other declaration is only its name.
		return _cppNaming.access(target);
	}

	protected CharSequence _code(Expression it, Type target) {
		return _literals.asLiteral(target);
	}

	/**
	 * Any other reference as the statechart language writes it.
	 */
	protected CharSequence _code(Expression it, Object target) {
		// A target that isn't an EObject fails the cast with a ClassCastException.
		return super._code(it, (EObject) target);
	}

	@Override
	public CharSequence code(Expression expression, EObject target) {
		// The cast to Object sends the call to the case chooser below. Without it this method
		// would call itself.
		return code(expression, (Object) target);
	}

	public CharSequence code(Expression expression, Object target) {
		// Cases are tried top down and the first match wins. A new case has to go above every
		// broader case whose types it also fits.
		if (expression instanceof MetaCall && target instanceof Declaration) {
			return _code((MetaCall) expression, (Declaration) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Method) {
			return _code((ElementReferenceExpression) expression, (Method) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof OperationDefinition) {
			return _code((ElementReferenceExpression) expression, (OperationDefinition) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof VariableDefinition) {
			return _code((ElementReferenceExpression) expression, (VariableDefinition) target);
		} else if (expression instanceof FeatureCall && target instanceof EnumerationType) {
			return _code((FeatureCall) expression, (EnumerationType) target);
		} else if (expression instanceof FeatureCall && target instanceof EventDefinition) {
			return _code((FeatureCall) expression, (EventDefinition) target);
		} else if (expression instanceof FeatureCall && target instanceof OperationDefinition) {
			return _code((FeatureCall) expression, (OperationDefinition) target);
		} else if (expression instanceof FeatureCall && target instanceof VariableDefinition) {
			return _code((FeatureCall) expression, (VariableDefinition) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof ComplexType) {
			return _code((ElementReferenceExpression) expression, (ComplexType) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Event) {
			return _code((ElementReferenceExpression) expression, (Event) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Operation) {
			return _code((ElementReferenceExpression) expression, (Operation) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Parameter) {
			return _code((ElementReferenceExpression) expression, (Parameter) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Property) {
			return _code((ElementReferenceExpression) expression, (Property) target);
		} else if (expression instanceof FeatureCall && target instanceof ComplexType) {
			return _code((FeatureCall) expression, (ComplexType) target);
		} else if (expression instanceof FeatureCall && target instanceof Enumerator) {
			return _code((FeatureCall) expression, (Enumerator) target);
		} else if (expression instanceof FeatureCall && target instanceof Event) {
			return _code((FeatureCall) expression, (Event) target);
		} else if (expression instanceof FeatureCall && target instanceof Operation) {
			return _code((FeatureCall) expression, (Operation) target);
		} else if (expression instanceof FeatureCall && target instanceof Property) {
			return _code((FeatureCall) expression, (Property) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof com.syvilia.base.types.Package) {
			return _code((ElementReferenceExpression) expression, (com.syvilia.base.types.Package) target);
		} else if (expression instanceof FeatureCall && target instanceof com.syvilia.base.types.Package) {
			return _code((FeatureCall) expression, (com.syvilia.base.types.Package) target);
		} else if (expression instanceof DeclarationExpression && target instanceof Property) {
			return _code((DeclarationExpression) expression, (Property) target);
		} else if (expression instanceof DeclarationExpression && target instanceof Declaration) {
			return _code((DeclarationExpression) expression, (Declaration) target);
		} else if (expression != null && target instanceof VariableDefinition) {
			return _code(expression, (VariableDefinition) target);
		} else if (expression != null && target instanceof Enumerator) {
			return _code(expression, (Enumerator) target);
		} else if (expression != null && target instanceof Event) {
			return _code(expression, (Event) target);
		} else if (expression != null && target instanceof Type) {
			return _code(expression, (Type) target);
		} else if (expression != null && target != null) {
			return _code(expression, target);
		} else {
			// Reached for a null expression or a null target; both are listed in the message.
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(expression, target).toString());
		}
	}

	protected CharSequence _code(Expression it, Enumerator target) {
		return _literals.asLiteral(target);
	}
}
