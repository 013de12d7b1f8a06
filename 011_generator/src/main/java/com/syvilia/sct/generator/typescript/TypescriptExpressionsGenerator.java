/*
 * Turns statechart expression model objects into TypeScript source text. The public dispatchers
 * (code, codeDeclaration, getContext, isRaisedPrefix, callPath) pick a protected overload by
 * runtime type, and those overloads call back into code for their sub-expressions. getContext
 * supplies the receiver prefix that the code overloads put before identifiers: "this.",
 * "this.<interface>.", a constant holder name, or nothing for local variables. Injected naming,
 * execution-model and type-system helpers provide names, scopes and inferred types. The only
 * mutable state is the time-event list, which is cached on first use.
 */
package com.syvilia.sct.generator.typescript;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.sct.generator.typescript.types.TypescriptTypeSystemAccess;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.templates.ExpressionsGenerator;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.sct.model.stext.stext.OperationDefinition;

public class TypescriptExpressionsGenerator extends ExpressionsGenerator {
	
	/**
	 * Supplies escaped identifiers, interface names, state names and value identifiers for every
	 * emitted reference.
	 */
	@Inject @Extension
	protected Naming _naming;
	
	/**
	 * Resolves definitions, scopes, interface scopes and the owning flow of model elements, which
	 * the context methods depend on.
	 */
	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;
	
	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;
	
	/**
	 * Infers operand types so string comparisons can be told apart from other relational
	 * expressions.
	 */
	@Inject
	@Extension
	protected ITypeSystemInferrer _iTypeSystemInferrer;

	/**
	 * Maps model types to TypeScript type names for casts.
	 */
	@Inject @Extension
	protected TypescriptTypeSystemAccess _typescriptTypeSystemAccess;
	
	/**
	 * Filled once from the flow of the first time event passed to getTimeEvents and reused for
	 * every later call, so all time events are assumed to belong to that same flow.
	 */
	private List<TimeEvent> timeEvents;
	
	/**
	 * Lazily fills the shared cache. A time event's position in this list becomes its queue
	 * identifier in _code(TimeEvent).
	 */
	protected List<TimeEvent> getTimeEvents(TimeEvent it) {
		if (timeEvents == null)
			timeEvents = _sExecExtensions.getTimeEvents(_sExecExtensions.flow(it));
		return timeEvents;
	}
	
	protected CharSequence _code(OperationDefinition it) {
		// The scoped context from _getContext(OperationDefinition) has no "this." of its own, so
		// one is added here. For an operation "check" in interface scope "sci" this gives
		// "this.sci.operationCallback.check", and operationCall then appends the argument list.
		return ("this." + this.getContext(it)+"operationCallback.")+_naming . asEscapedIdentifier ( it . getName ( ) )  ;
	}
	
	protected String _code(LogicalRelationExpression it) {
		String result = null;
		// Only the left operand's inferred type decides the string path, so a string on the right
		// alone takes the plain path.
		boolean _isSame = this._iTypeSystem.isSame(this._iTypeSystemInferrer.infer(it.getLeftOperand()).getType(),
				this._iTypeSystem.getType("string"));
		if (_isSame) {
			result = logicalString(it);
		} else {
			// Plain path: the operands and the operator's toString text are joined with no spaces
			// or parentheses, so precedence relies on how the operands were generated.
			CharSequence _code = code(it.getLeftOperand());
			String _plus = (_code + it.getOperator().toString());
			CharSequence _code_1 = code(it.getRightOperand());
			result = (_plus + _code_1);
		}
		return result;
	}

	/**
	 * Builds the comparison of string operands for the equality operators.
	 */
	public String logicalString(LogicalRelationExpression it) {
		String result = null;
		RelationalOperator _operator = it.getOperator();
		boolean _equals = Objects.equal(_operator, RelationalOperator.EQUALS);
		if (_equals) {
			{
				// Builds a null test on the left operand, then the right operand, then a strict
				// === comparison of left and right.
				CharSequence _code = code(it.getLeftOperand());
				String _plus = ("(" + _code);
				String _plus_1 = (_plus + "== null?");
				CharSequence _code_1 = code(it.getRightOperand());
				String _plus_2 = (_plus_1 + _code_1);
				CharSequence _code_2 = code(it.getLeftOperand());
				String _plus_3 = (_code_2 + "===");
				CharSequence _code_3 = code(it.getRightOperand());
				String _plus_4 = (_plus_3 + _code_3);
				result = _plus_4;
			}
		} else {
			String result_1 = null;
			RelationalOperator _operator_1 = it.getOperator();
			boolean _equals_1 = Objects.equal(_operator_1, RelationalOperator.NOT_EQUALS);
			if (_equals_1) {
				// For operands a and b this builds "(a== null?b !=null : !(a===b))". When a is
				// null the result depends on b being non-null; otherwise it is the negated strict
				// equality.
				CharSequence _code_4 = code(it.getLeftOperand());
				String _plus_5 = ("(" + _code_4);
				String _plus_6 = (_plus_5 + "== null?");
				CharSequence _code_5 = code(it.getRightOperand());
				String _plus_7 = (_plus_6 + _code_5);
				String _plus_8 = (_plus_7 + " !=null : !(");
				CharSequence _code_6 = code(it.getLeftOperand());
				String _plus_9 = (_plus_8 + _code_6);
				String _plus_10 = (_plus_9 + "===");
				CharSequence _code_7 = code(it.getRightOperand());
				String _plus_11 = (_plus_10 + _code_7);
				String _plus_12 = (_plus_11 + "))");
				result_1 = _plus_12;
			}
			result = result_1;
		}
		return result;
	}
	
	protected String _code(ActiveStateReferenceExpression it) {
		// For a state whose name escapes to "main_idle" this yields
		// "this.isStateActive(State.main_idle)".
		return ("this.isStateActive(State."+_naming . asEscapedIdentifier ( _naming.stateName(it.getValue())))+")";
	}
	
	/**
	 * Emits a call to the generated raise method on the event definition's context. For an event
	 * "done" with value 42 and context "this.sci." the result is "this.sci.raiseDone(42)"; without
	 * a value it is "this.sci.raiseDone()".
	 */
	protected String _code(EventRaisingExpression it) {
		String result = null;
		Expression _value = it.getValue();
		boolean _notEquals = (!Objects.equal(_value, null));
		if (_notEquals) {
			String _context = this.getContext(_sExecExtensions.definition(it.getEvent()));
			String _plus = (_context+"raise");
			String _firstUpper = StringExtensions.toFirstUpper(_sExecExtensions.definition(it.getEvent()).getName());
			String _plus_1 = (_plus+_firstUpper);
			String _plus_2 = (_plus_1+"(");
			CharSequence _code = code(it.getValue());
			String _plus_3 = (_plus_2+_code);
			result = (_plus_3+")");
		} else {
			String _context_1 = this.getContext(_sExecExtensions.definition(it.getEvent()));
			String _plus_4 = (_context_1+"raise");
			String _firstUpper_1 = StringExtensions.toFirstUpper(_sExecExtensions.definition(it.getEvent()).getName());
			String _plus_5 = (_plus_4+_firstUpper_1);
			result = (_plus_5+"()");
		}
		return result;
	}
	
	protected String _code(EventValueReferenceExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		String _context = this.getContext(_sExecExtensions.definition(it.getValue()));
		// Reads the stored value field of the referenced event rather than calling a getter. The
		// prefix comes from getContext of the event's definition.
		String _valueIdentifier = _naming.getValueIdentifier(_sExecExtensions.event(_sExecExtensions.definition(it.getValue())));
		String _plus = (_context + _valueIdentifier);
		_builder.append(_plus);
		return _builder.toString();
	}
	
	protected String _code(ElementReferenceExpression it) {
		// The whole reference expression is passed along as the ArgumentExpression so an operation
		// reference can reach its arguments.
		return codeDeclaration(it.getReference(), it).toString();
	}
	
	/**
	 * Branches are tried in order and the first match returns. Operations become calls with the
	 * expression's arguments. Constant properties go through getStaticContext. Other properties
	 * get getContext plus their identifier. Any remaining declaration is resolved to the
	 * definition of the expression and generated through code.
	 */
	protected CharSequence _codeDeclaration(Declaration it, ArgumentExpression exp) {
		boolean matched = false;
		if (!matched) {
			if (it instanceof Operation) {
				matched=true;
				return operationCall(((Operation) it), exp.getArgs());
			}
		}
		if (!matched) {
			if (it instanceof Property) {
				boolean _isConst = ((Property)it).isConst();
				if (_isConst) {
					matched=true;
					
					// Constants are addressed through a class-level name instead of an instance
					// receiver, e.g. "SCInterfaceImpl." plus the identifier when the constant is
					// in an interface scope.
					return (getStaticContext(((Property) it)) + _naming . identifier ( ((TypedDeclaration) it) ));
				}
			}
		}
		if (!matched) {
			if (it instanceof Property) {
				matched=true;
				String _context = this.getContext(it);
				String _identifier = _naming . identifier ( ((TypedDeclaration) it) );
				return (_context + _identifier);
			}
		}
		if (!matched) {
			if (it instanceof Declaration) {
				matched=true;
				return code(_sExecExtensions.definition(exp));
			}
		}
		return null;
	}
	
	protected CharSequence _codeDeclaration(Parameter it, ArgumentExpression exp) {
		// Parameters are emitted by bare name with no receiver prefix, because they are locals of
		// the generated function.
		return it.getName();
	}
	
	/**
	 * Walks up the container chain while the containers are expressions. It returns true as soon
	 * as a Property encloses the expression, and false at the first container that is neither.
	 */
	public boolean isPropertyContained(Expression it) {
		EObject _eContainer = it.eContainer();
		if ((_eContainer instanceof Property)) {
			return true;
		}
		EObject _eContainer_1 = it.eContainer();
		if ((_eContainer_1 instanceof Expression)) {
			EObject _eContainer_2 = it.eContainer();
			return this.isPropertyContained(((Expression) _eContainer_2));
		}
		return false;
	}
	
	/**
	 * A scoped property is reached through the interface implementation name; an unscoped one is
	 * reached through the flow's own name. Both results end in "." so the identifier can be
	 * appended directly.
	 */
	public String getStaticContext(Property it) {
		Scope _scope = _sExecExtensions.scope(it);
		boolean _notEquals = (!Objects.equal(_scope, null));
		if (_notEquals) {
			String _interfaceImplName = _naming.getInterfaceImplName(_sExecExtensions.getInterfaceScope(it));
			return (_interfaceImplName + ".");
		}
		return (_sExecExtensions.flow(it).getName() + ".");
	}
	
	/**
	 * Fallback context for declarations without a more specific overload. Scoped ones live on the
	 * interface member of the instance, e.g. "this.sci."; unscoped ones live on the instance
	 * itself.
	 */
	protected String _getContext(Declaration it) {
		Scope _scope = _sExecExtensions.scope(it);
		boolean _notEquals = (!Objects.equal(_scope, null));
		if (_notEquals) {
			String _escapedIdentifier = _naming.asEscapedIdentifier(_naming.getInterfaceName(_sExecExtensions.getInterfaceScope(it)));
			String _plus = ("this." + _escapedIdentifier);
			return (_plus + ".");
		}
		return "this.";
	}
	
	/**
	 * True if the expression itself or any enclosing expression is an assignment. The walk stops
	 * at the first container that is not an Expression.
	 */
	public boolean isAssignmentContained(Expression it) {
		if ((it instanceof AssignmentExpression)) {
			return true;
		}
		EObject _eContainer = it.eContainer();
		if ((_eContainer instanceof Expression)) {
			EObject _eContainer_1 = it.eContainer();
			return this.isAssignmentContained(((Expression) _eContainer_1));
		}
		return false;
	}
	
	/**
	 * Emits the operation's code followed by a comma-separated argument list and a trailing space.
	 * For operation code "this.sci.operationCallback.f" and args 1 and 2 this gives
	 * "this.sci.operationCallback.f(1, 2) ". An empty argument list gives "(...)" with nothing
	 * inside.
	 */
	protected String operationCall(final Operation it, final List<Expression> args) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it);
		_builder.append(_code);
		_builder.append("(");
		// Despite its name, first flips to true after the first argument; from then on each
		// argument is preceded by ", ".
		boolean first = false;
		for (final Expression arg : args) {
			if ((!first)) {
				first = true;
			} else {
				_builder.appendImmediate(", ", "");
			}
			CharSequence _code_1 = this.code(arg);
			_builder.append(_code_1);
		}
		_builder.append(") ");
		return _builder.toString();
	}
	
	protected String _code(FeatureCall it) {
		final Declaration feature = it.getFeature();
		// Both feature calls and element references end up in codeDeclaration, so owner
		// expressions of a feature call are not emitted here.
		return codeDeclaration(feature, it).toString();
	}
	
	protected String _code(Declaration it) {
		StringConcatenation _builder = new StringConcatenation();
		String _context = this.getContext(it);
		_builder.append(_context);
		// isRaisedPrefix turns outgoing event definitions into a query call and leaves every other
		// declaration's escaped name unchanged.
		String _isRaisedPrefix = isRaisedPrefix(it, _naming . asEscapedIdentifier ( it . getName ( ) ));
		_builder.append(_isRaisedPrefix);
		return _builder.toString();
	}
	
	protected String _code(Enumerator it) {
		StringConcatenation _builder = new StringConcatenation();
		// Produces "Type.Enumerator", e.g. "Color.RED". Neither name passes through identifier
		// escaping.
		String _name = it.getType().getName();
		_builder.append(_name);
		_builder.append(".");
		String _name_1 = it.getName();
		_builder.append(_name_1);
		return _builder.toString();
	}
	
	/**
	 * For an OUT event named "done" this yields "isRaisedDone()". IN events and events with any
	 * other direction keep the plain code.
	 */
	protected String _isRaisedPrefix(EventDefinition it, String code) {
		StringConcatenation _builder = new StringConcatenation();
		Direction _direction = it.getDirection();
		boolean _equals = Objects.equal(_direction, Direction.OUT);
		if (_equals) {
			_builder.append("isRaised");
			String _firstUpper = StringExtensions.toFirstUpper(code);
			_builder.append(_firstUpper);
			_builder.append("()");
		} else {
			_builder.append(code);
		}
		return _builder.toString();
	}
	
	protected String _isRaisedPrefix(EObject it, String code) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(code);
		return _builder.toString();
	}
	
	/**
	 * Joins owner and feature paths with dots. An owner chain a.b with feature c yields "a.b.c".
	 */
	protected String _callPath(FeatureCall it) {
		StringConcatenation _builder = new StringConcatenation();
		String _callPath = this.callPath(it.getOwner());
		_builder.append(_callPath);
		_builder.append(".");
		String _callPath_1 = this.callPath(it.getFeature());
		_builder.append(_callPath_1);
		return _builder.toString();
	}
	
	protected String _callPath(ElementReferenceExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		String _callPath = this.callPath(it.getReference());
		_builder.append(_callPath);
		return _builder.toString();
	}
	
	protected String _callPath(NamedElement it) {
		StringConcatenation _builder = new StringConcatenation();
		String _name = it.getName();
		_builder.append(_name);
		return _builder.toString();
	}
	
	/**
	 * Fallback for elements with no name: it contributes an empty segment, which can leave a bare
	 * "." in a feature call path.
	 */
	protected String _callPath(EObject it) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder.toString();
	}
	
	/**
	 * Matches when the head of the event queue was posted by this instance with the time event's
	 * identifier. The index is its position in the cached list: the second time event yields
	 * 'time_event_1'. An event not in the list gives indexOf -1.
	 */
	protected String _code(TimeEvent it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("this.eventQueue.head.source === this && this.eventQueue.head.identifier === \'time_event_");
		int _indexOf = this.getTimeEvents(it).indexOf(it);
		_builder.append(_indexOf);
		_builder.append("' ");
		return _builder.toString();
	}
	
	@Override
	protected String _code(TypeCastExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		// Uses the TypeScript angle-bracket assertion. A cast to a type named "number" of operand
		// x yields "(<number> x)".
		_builder.append("(<");
		String _targetLanguageName = _typescriptTypeSystemAccess.getTargetLanguageName(it.getType());
		_builder.append(_targetLanguageName);
		_builder.append("> ");
		CharSequence _code = code(it.getOperand());
		_builder.append(_code);
		_builder.append(")");
		return _builder.toString();
	}
	
	/**
	 * Constants take the class-level constant context first. Properties declared by a
	 * LocalVariableDefinition get no prefix at all. The rest follow the same scoped/unscoped rule
	 * as other declarations.
	 */
	protected String _getContext(Property it) {
		boolean _isConst = it.isConst();
		if (_isConst) {
			return getConstContext(it);
		}
		EObject _eContainer = it.eContainer();
		if ((_eContainer instanceof LocalVariableDefinition)) {
			return "";
		}
		Scope _scope = _sExecExtensions.scope(it);
		boolean _notEquals = (!Objects.equal(_scope, null));
		if (_notEquals) {
			String _escapedIdentifier = _naming.asEscapedIdentifier(_naming.getInterfaceName(_sExecExtensions.getInterfaceScope(it)));
			String _plus = ("this." + _escapedIdentifier);
			return (_plus + ".");
		}
		return "this.";
	}
	
	/**
	 * Unlike getStaticContext, this uses the interface name rather than the implementation name.
	 * Unscoped constants go through the state machine interface name of the flow.
	 */
	public String getConstContext(Property it) {
		Scope _scope = _sExecExtensions.scope(it);
		boolean _notEquals = (!Objects.equal(_scope, null));
		if (_notEquals) {
			String _interfaceName = _naming.getInterfaceName(_sExecExtensions.getInterfaceScope(it));
			return (_interfaceName + ".");
		}
		return (_naming.statemachineInterfaceName(_sExecExtensions.flow(it)) + ".");
	}
	
	protected String _getContext(EObject it) {
		// Fallback that puts the marker text and the element's toString straight into the
		// generated code instead of failing.
		return ("//ERROR: No context for "+it);
	}
	
	protected String _getContext(Event it) {
		Scope _scope = _sExecExtensions.scope(it);
		boolean _notEquals = (!Objects.equal(_scope, null));
		if (_notEquals) {
			String _escapedIdentifier = _naming.asEscapedIdentifier(_naming.getInterfaceName(_sExecExtensions.getInterfaceScope(it)));
			String _plus = ("this." + _escapedIdentifier);
			return (_plus + ".");
		}
		return "this.";
	}
	
	/**
	 * Returns the interface name without a leading "this."; _code(OperationDefinition) supplies
	 * that receiver itself.
	 */
	protected String _getContext(final OperationDefinition it) {
		Scope _scope = _sExecExtensions.scope(it);
		boolean _notEquals = (!Objects.equal(_scope, null));
		if (_notEquals) {
			String _escapedIdentifier = _naming.asEscapedIdentifier(_naming.getInterfaceName(_sExecExtensions.getInterfaceScope(it)));
			String _plus = (_escapedIdentifier);
			return (_plus + ".");
		}
		return "this.";
	}
	
	/**
	 * Type tests run top to bottom and the first match wins, so more specific types must stay
	 * above broader ones such as Declaration, Literal and Expression. The literal, unary, binary
	 * and similar overloads not declared in this class are inherited from ExpressionsGenerator. A
	 * null argument matches nothing and ends in the exception.
	 */
	public CharSequence code(EObject it) {
		if (it instanceof TimeEvent) {
			return _code((TimeEvent)it);
		} else if (it instanceof OperationDefinition) {
			return _code((OperationDefinition)it);
		} else if (it instanceof BinaryLiteral) {
			return _code((BinaryLiteral)it);
		} else if (it instanceof Enumerator) {
			return _code((Enumerator)it);
		} else if (it instanceof ElementReferenceExpression) {
			return _code((ElementReferenceExpression)it);
		} else if (it instanceof FeatureCall) {
			return _code((FeatureCall)it);
		} else if (it instanceof HexLiteral) {
			return _code((HexLiteral)it);
		} else if (it instanceof LogicalRelationExpression) {
			return _code((LogicalRelationExpression)it);
		} else if (it instanceof PostFixUnaryExpression) {
			return _code((PostFixUnaryExpression)it);
		} else if (it instanceof AssignmentExpression) {
			return _code((AssignmentExpression)it);
		} else if (it instanceof BinaryExpression) {
			return _code((BinaryExpression)it);
		} else if (it instanceof BoolLiteral) {
			return _code((BoolLiteral)it);
		} else if (it instanceof ConditionalExpression) {
			return _code((ConditionalExpression)it);
		} else if (it instanceof DoubleLiteral) {
			return _code((DoubleLiteral)it);
		} else if (it instanceof FloatLiteral) {
			return _code((FloatLiteral)it);
		} else if (it instanceof IntLiteral) {
			return _code((IntLiteral)it);
		} else if (it instanceof NullLiteral) {
			return _code((NullLiteral)it);
		} else if (it instanceof ParenthesizedExpression) {
			return _code((ParenthesizedExpression)it);
		} else if (it instanceof PrimitiveValueExpression) {
			return _code((PrimitiveValueExpression)it);
		} else if (it instanceof StringLiteral) {
			return _code((StringLiteral)it);
		} else if (it instanceof TypeCastExpression) {
			return _code((TypeCastExpression)it);
		} else if (it instanceof UnaryExpression) {
			return _code((UnaryExpression)it);
		} else if (it instanceof Declaration) {
			return _code((Declaration)it);
		} else if (it instanceof ActiveStateReferenceExpression) {
			return _code((ActiveStateReferenceExpression)it);
		} else if (it instanceof EventRaisingExpression) {
			return _code((EventRaisingExpression)it);
		} else if (it instanceof EventValueReferenceExpression) {
			return _code((EventValueReferenceExpression)it);
		} else if (it instanceof Literal) {
			return _code((Literal)it);
		} else if (it instanceof Expression) {
			return _code((Expression)it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Declaration is tested before Parameter, so the Parameter overload is only reached for
	 * parameters that are not Declarations.
	 */
	protected CharSequence codeDeclaration(final EObject it, final ArgumentExpression exp) {
		if (it instanceof Declaration) {
			return _codeDeclaration((Declaration)it, exp);
		} else if (it instanceof Parameter) {
			return _codeDeclaration((Parameter)it, exp);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it, exp).toString());
		}
	}
	
	/**
	 * OperationDefinition and Event are tested before Property and Declaration so that their own
	 * prefix rules take effect. Null throws, and any other non-null object gets the error-text
	 * fallback.
	 */
	public String getContext(final EObject it) {
		if (it instanceof OperationDefinition) {
			return _getContext((OperationDefinition)it);
		} else if (it instanceof Event) {
			return _getContext((Event)it);
		} else if (it instanceof Property) {
			return _getContext((Property)it);
		} else if (it instanceof Declaration) {
			return _getContext((Declaration)it);
		} else if (it != null) {
			return _getContext(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Only EventDefinition gets special handling; every other non-null element passes the code
	 * through, and null throws.
	 */
	public String isRaisedPrefix(final EObject it, final String code) {
		if (it instanceof EventDefinition) {
			return _isRaisedPrefix((EventDefinition)it, code);
		} else if (it != null) {
			return _isRaisedPrefix(it, code);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it, code).toString());
		}
	}
	
	/**
	 * Reference and feature-call expressions recurse into their parts, named elements end the
	 * recursion with their name, and other non-null objects contribute an empty string.
	 */
	public String callPath(final EObject it) {
		if (it instanceof ElementReferenceExpression) {
			return _callPath((ElementReferenceExpression)it);
		} else if (it instanceof FeatureCall) {
			return _callPath((FeatureCall)it);
		} else if (it instanceof NamedElement) {
			return _callPath((NamedElement)it);
		} else if (it != null) {
			return _callPath(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
}
