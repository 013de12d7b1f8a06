/*
 * Translates statechart expression model elements into TypeScript source text for the generated
 * state machine code. The public code method dispatches on the element's runtime type to a
 * protected _code overload, and each overload calls code on its sub-expressions and concatenates
 * the results. Member accesses are prefixed by getContext, which yields "this.", an interface
 * prefix or a constant's static prefix, depending on the declaration's kind and scope;
 * codeDeclaration, isRaisedPrefix and callPath dispatch the same way. String comparisons go
 * through logicalString after the type inferrer checks the left operand, and time events are
 * numbered by their position in a list cached on first use.
 */
package com.syvilia.sct.generator.typescript;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.sct.generator.typescript.types.TypescriptTypeSystemAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.templates.Expressions;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.sct.model.stext.stext.OperationDefinition;

/**
 * The only mutable state is the time event cache, so once it is filled an instance keeps answering
 * from the flow it was first filled from.
 */
@SuppressWarnings("all")
public class ExpressionCode extends Expressions {
  @Inject
  @Extension
  protected Naming _naming;
  
  @Inject
  @Extension
  protected Navigation _navigation;
  
  /**
   * Used only when coding a LogicalRelationExpression, to compare the left operand's inferred type
   * with the type named "string".
   */
  @Inject
  @Extension
  private ITypeSystem typeSystem;
  
  @Inject
  @Extension
  private ITypeSystemInferrer typeSystemInferrer;
  
  /**
   * Used only by the type cast overload to map a model type to its TypeScript type name.
   */
  @Inject
  @Extension
  private TypescriptTypeSystemAccess typescriptTypeSystemAccess;
  
  /**
   * Null until getTimeEvents first runs, and never reset afterwards.
   */
  private List<TimeEvent> timeEvents;
  
  /** Time events of the flow, collected once on first use. */
  protected List<TimeEvent> getTimeEvents(final TimeEvent it) {
    // The list is built from the flow of the first time event passed in; every later call returns
    // that same list whatever its argument.
    if ((this.timeEvents == null)) {
      ExecutionFlow _flow = this._navigation.flow(it);
      ArrayList<TimeEvent> _timeEvents = this._navigation.getTimeEvents(_flow);
      this.timeEvents = _timeEvents;
    }
    return this.timeEvents;
  }
  
  protected CharSequence _code(final OperationDefinition it) {
    CharSequence _xblockexpression = null;
    {
      final String context = this.getContext(it);
      final String contextOperation = ("this." + context);
      final String operation = (contextOperation + "operationCallback.");
      final String name = it.getName();
      final String escapedName = this._naming.asEscapedIdentifier(name);
      String _operation = (operation + escapedName);
      _xblockexpression = _operation;
    }
    return _xblockexpression;
  }
  
  protected CharSequence _code(final PrimitiveValueExpression primValue) {
    CharSequence _xblockexpression = null;
    {
      final Literal it = primValue.getValue();
      _xblockexpression = this.code(it);
    }
    return _xblockexpression;
  }
  
  protected CharSequence _code(final ParenthesizedExpression e) {
    CharSequence _xblockexpression = null;
    {
      Expression _expression = e.getExpression();
      final CharSequence inner = this.code(_expression);
      // The parentheses are kept verbatim so the emitted TypeScript groups exactly as the model
      // does.
      String _plus = ("(" + inner);
      _xblockexpression = (_plus + ")");
    }
    return _xblockexpression;
  }
  
  protected CharSequence _code(final AssignmentExpression it) {
    Expression _varRef = it.getVarRef();
    CharSequence _code = this.code(_varRef);
    AssignmentOperator _operator = it.getOperator();
    String _string = _operator.toString();
    // The operator's toString text is placed between the two sides with no added spaces, e.g. x,
    // operator text op and 5 give "xop5" with op in place.
    String _plus = (_code + _string);
    Expression _expression = it.getExpression();
    CharSequence _code_1 = this.code(_expression);
    return (_plus + _code_1);
  }
  
  protected CharSequence _code(final BoolLiteral boollit) {
    boolean _isValue = boollit.isValue();
    // Boolean.toString gives "true" or "false", which are already TypeScript literals.
    String _string = Boolean.valueOf(_isValue).toString();
    return _string;
  }
  
  protected CharSequence _code(final IntLiteral intlit) {
    int _value = intlit.getValue();
    // The int value is written in decimal.
    String _string = Integer.valueOf(_value).toString();
    return _string;
  }
  
  protected CharSequence _code(final HexLiteral intlit) {
    int _value = intlit.getValue();
    // Hex literals are also written in decimal from their int value, e.g. a literal whose value is
    // 255 emits "255".
    String _string = Integer.valueOf(_value).toString();
    return _string;
  }
  
  protected CharSequence _code(final DoubleLiteral doublelit) {
    double _value = doublelit.getValue();
    // Double.toString may use exponent form, e.g. 1.0E10, which TypeScript also accepts as a
    // number literal.
    String _string = Double.valueOf(_value).toString();
    return _string;
  }
  
  protected CharSequence _code(final FloatLiteral floatlit) {
    float _value = floatlit.getValue();
    String _string = Float.valueOf(_value).toString();
    return _string;
  }
  
  protected CharSequence _code(final NullLiteral e) {
    return "null";
  }
  
  protected CharSequence _code(final StringLiteral lit) {
    String _value = lit.getValue();
    // The value is escaped and then wrapped in single quotes, e.g. it's becomes 'it\'s'.
    String _string = _value.toString();
    String _escaped = this.escaped(_string);
    String _plus = ("\'" + _escaped);
    return (_plus + "\'");
  }
  
  public String escaped(final String it) {
    // Backslashes are doubled first so that the backslashes added for the quotes are not doubled
    // again; e.g. a\b'c becomes a\\b\'c.
    return it.replace("\\", "\\\\").replace("\'", "\\\'").replace("\"", "\\\"");
  }
  
  protected String _code(final LogicalRelationExpression e) {
    String _xblockexpression = null;
    {
      String retVal = null;
      Expression _leftOperand = e.getLeftOperand();
      // Only the left operand's type is inferred; the right operand's type is not checked.
      final ITypeSystemInferrer.InferenceResult inferenceLeft = this.typeSystemInferrer.infer(_leftOperand);
      Type _type = inferenceLeft.getType();
      final Type typeLeft = _type;
      final Type StringType = this.typeSystem.getType("string");
      boolean _isSame = this.typeSystem.isSame(typeLeft, StringType);
      // When the left side is a string, the comparison is handed to logicalString, which gives a
      // result only for equality and inequality.
      if (_isSame) {
        String _logicalString = this.logicalString(e);
        retVal = _logicalString;
      } else {
        Expression _leftOperand_1 = e.getLeftOperand();
        // For non-string operands the emitted text is left code, operator text and right code
        // joined with no spaces.
        CharSequence _code = this.code(_leftOperand_1);
        RelationalOperator _operator = e.getOperator();
        String _string = _operator.toString();
        String _plus = (_code + _string);
        Expression _rightOperand = e.getRightOperand();
        CharSequence _code_1 = this.code(_rightOperand);
        retVal = (_plus + _code_1);
      }
      _xblockexpression = retVal;
    }
    return _xblockexpression;
  }
  
  /** Equality and inequality of strings; other operators yield null. */
  public String logicalString(final LogicalRelationExpression e) {
    // retVal stays null unless the operator is EQUALS or NOT_EQUALS.
    String retVal = null;
    RelationalOperator _operator = e.getOperator();
    boolean _equals = Objects.equal(_operator, RelationalOperator.EQUALS);
    if (_equals) {
      String _xblockexpression = null;
      {
        String typeVal = null;
        Expression _leftOperand = e.getLeftOperand();
        CharSequence _code = this.code(_leftOperand);
        String _plus = ("(" + _code);
        String _plus_1 = (_plus + "== null?");
        Expression _rightOperand = e.getRightOperand();
        CharSequence _code_1 = this.code(_rightOperand);
        String _plus_2 = (_plus_1 + _code_1);
        _plus_2.toString();
        Expression _leftOperand_1 = e.getLeftOperand();
        CharSequence _code_2 = this.code(_leftOperand_1);
        // Equality uses strict ===, e.g. left this.a and right 'x' give "this.a==='x'".
        String _plus_3 = (_code_2 + "===");
        Expression _rightOperand_1 = e.getRightOperand();
        CharSequence _code_3 = this.code(_rightOperand_1);
        typeVal = (_plus_3 + _code_3);
        _xblockexpression = retVal = typeVal;
      }
    } else {
      String _xifexpression = null;
      RelationalOperator _operator_1 = e.getOperator();
      boolean _equals_1 = Objects.equal(_operator_1, RelationalOperator.NOT_EQUALS);
      if (_equals_1) {
        String _xblockexpression_1 = null;
        {
          Expression _leftOperand = e.getLeftOperand();
          // Inequality first tests the left side for null, e.g. left this.a and right 'x' give
          // "(this.a== null?'x' !=null : !(this.a==='x'))".
          CharSequence _code = this.code(_leftOperand);
          String _plus = ("(" + _code);
          String _plus_1 = (_plus + "== null?");
          Expression _rightOperand = e.getRightOperand();
          CharSequence _code_1 = this.code(_rightOperand);
          String _plus_2 = (_plus_1 + _code_1);
          String _plus_3 = (_plus_2 + " !=null : !(");
          Expression _leftOperand_1 = e.getLeftOperand();
          CharSequence _code_2 = this.code(_leftOperand_1);
          String _plus_4 = (_plus_3 + _code_2);
          String _plus_5 = (_plus_4 + "===");
          Expression _rightOperand_1 = e.getRightOperand();
          CharSequence _code_3 = this.code(_rightOperand_1);
          String _plus_6 = (_plus_5 + _code_3);
          String _plus_7 = (_plus_6 + "))");
          _xblockexpression_1 = _plus_7;
        }
        _xifexpression = _xblockexpression_1;
      }
      retVal = _xifexpression;
    }
    return retVal;
  }
  
  /**
   * Each part is coded on its own and joined as "cond ? t : f" with spaces around both separators.
   */
  protected String _code(final ConditionalExpression e) {
    Expression _condition = e.getCondition();
    CharSequence _code = this.code(_condition);
    String _plus = (_code + " ? ");
    Expression _trueCase = e.getTrueCase();
    CharSequence _code_1 = this.code(_trueCase);
    String _plus_1 = (_plus + _code_1);
    String _plus_2 = (_plus_1 + " : ");
    Expression _falseCase = e.getFalseCase();
    CharSequence _code_2 = this.code(_falseCase);
    return (_plus_2 + _code_2);
  }
  
  protected String _code(final ActiveStateReferenceExpression it) {
    String _xblockexpression = null;
    {
      final RegularState state = it.getValue();
      // The state's name from Naming is escaped and used as a member of State, e.g.
      // "this.isStateActive(State.<escaped name>)".
      final String stateName = this._naming.stateName(state);
      final String escapeName = this._naming.asEscapedIdentifier(stateName);
      String _plus = ("this.isStateActive(State." + escapeName);
      _xblockexpression = (_plus + ")");
    }
    return _xblockexpression;
  }
  
  protected String _code(final EventRaisingExpression it) {
    String _xblockexpression = null;
    {
      String result = null;
      // A raise with a value passes the coded value as the single argument; without one, the call
      // gets empty parentheses.
      boolean _notEquals = (!Objects.equal(it.getValue(), null));
      if (_notEquals) {
        // The prefix is getContext of the event's definition, and the method name is "raise" plus
        // the definition name with its first letter upper-cased, e.g. context "this." and event
        // done with value 5 give "this.raiseDone(5)".
        String _context = this.getContext(this._navigation.definition(it.getEvent()));
        String _plus = (_context + "raise");
        String _firstUpper = StringExtensions.toFirstUpper(this._navigation.definition(it.getEvent()).getName());
        String _plus_1 = (_plus + _firstUpper);
        String _plus_2 = (_plus_1 + "(");
        CharSequence _code = this.code(it.getValue());
        String _plus_3 = (_plus_2 + _code);
        result = (_plus_3 + ")");
      } else {
        String _context_1 = this.getContext(this._navigation.definition(it.getEvent()));
        String _plus_4 = (_context_1 + "raise");
        String _firstUpper_1 = StringExtensions.toFirstUpper(this._navigation.definition(it.getEvent()).getName());
        String _plus_5 = (_plus_4 + _firstUpper_1);
        result = (_plus_5 + "()");
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  protected String _code(final EventValueReferenceExpression it) {
    String _xblockexpression = null;
    {
      StringConcatenation _builder = new StringConcatenation();
      // The value is read as a member: the definition's context followed by the value identifier
      // Naming gives for that event.
      String _context = this.getContext(this._navigation.definition(it.getValue()));
      String _valueIdentifier = this._naming.getValueIdentifier(this._navigation.event(this._navigation.definition(it.getValue())));
      String _plus = (_context + _valueIdentifier);
      _builder.append(_plus, "");
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  protected String _code(final ElementReferenceExpression it) {
    EObject _reference = it.getReference();
    // The expression itself is passed along so that, for an operation, its argument list can be
    // coded.
    CharSequence _codeDeclaration = this.codeDeclaration(_reference, it);
    return _codeDeclaration.toString();
  }
  
  /**
   * Branches are tried in order: operations, constant properties, other properties, then any
   * remaining declaration; the last one matches every declaration that reaches it.
   */
  protected CharSequence _codeDeclaration(final Declaration it, final ArgumentExpression exp) {
    boolean matched = false;
    if (!matched) {
      if (it instanceof Operation) {
        matched=true;
        EList<Expression> _args = exp.getArgs();
        String _operationCall = this.operationCall(((Operation)it), _args);
        return _operationCall;
      }
    }
    if (!matched) {
      if (it instanceof Property) {
        // Constant properties are read through the static context instead of the instance context.
        boolean _isConst = ((Property)it).isConst();
        if (_isConst) {
          matched=true;
          String _staticContext = this.getStaticContext(((Property)it));
          String _identifier = this._naming.identifier(it);
          return (_staticContext + _identifier);
        }
      }
    }
    if (!matched) {
      if (it instanceof Property) {
        matched=true;
        String _context = this.getContext(it);
        // getContext for a non-constant property gives "this." or "this.<escaped interface>.".
        String _identifier = this._naming.identifier(it);
        return (_context + _identifier);
      }
    }
    if (!matched) {
      if (it instanceof Declaration) {
        matched=true;
        // Any other declaration is resolved to its definition through the expression and coded by
        // the main dispatcher.
        Declaration _definition = this._navigation.definition(exp);
        return this.code(_definition);
      }
    }
    return null;
  }
  
  protected CharSequence _codeDeclaration(final Parameter it, final ArgumentExpression exp) {
    // Parameters are emitted as their raw name, with no context prefix and no escaping.
    return it.getName();
  }
  
  public boolean isPropertyContained(final Expression it) {
    // Walks up the containment chain while the container is an Expression and answers true as soon
    // as a container is a Property; any other container ends the walk with false.
    EObject _eContainer = it.eContainer();
    if ((_eContainer instanceof Property)) {
      return true;
    } else {
      EObject _eContainer_1 = it.eContainer();
      if ((_eContainer_1 instanceof Expression)) {
        EObject _eContainer_2 = it.eContainer();
        return this.isPropertyContained(((Expression) _eContainer_2));
      }
    }
    return false;
  }
  
  public String getStaticContext(final Property it) {
    // A scoped property gives the interface implementation name plus "."; an unscoped one gives
    // the flow's name plus ".".
    boolean _notEquals = (!Objects.equal(this._navigation.scope(it), null));
    if (_notEquals) {
      String _interfaceImplName = this._naming.getInterfaceImplName(this._navigation.scope(it));
      return (_interfaceImplName + ".");
    } else {
      ExecutionFlow _flow = this._navigation.flow(it);
      String _name = _flow.getName();
      return (_name + ".");
    }
  }
  
  protected String _getContext(final Declaration it) {
    // Scoped declarations are reached through the interface member, e.g. "this.<escaped
    // interface>."; unscoped ones sit directly on "this.".
    boolean _notEquals = (!Objects.equal(this._navigation.scope(it), null));
    if (_notEquals) {
      String _interfaceName = this._naming.getInterfaceName(this._navigation.scope(it));
      String _asEscapedIdentifier = this._naming.asEscapedIdentifier(_interfaceName);
      String _plus = ("this." + _asEscapedIdentifier);
      return (_plus + ".");
    } else {
      return "this.";
    }
  }
  
  public boolean isAssignmentContained(final Expression it) {
    // True if the expression itself or any Expression ancestor is an assignment; the walk stops at
    // the first container that is not an Expression.
    if (it instanceof AssignmentExpression) {
      return true;
    }
    EObject _eContainer = it.eContainer();
    if ((_eContainer instanceof Expression)) {
      EObject _eContainer_1 = it.eContainer();
      return this.isAssignmentContained(((Expression) _eContainer_1));
    }
    return false;
  }
  
  protected String operationCall(final Operation it, final List<Expression> args) {
    StringConcatenation _builder = new StringConcatenation();
    // The callee is coded by the main dispatcher, so an operation definition gets its
    // operationCallback prefix there.
    CharSequence _code = this.code(it);
    _builder.append(_code, "");
    _builder.append("(");
    {
      boolean _hasElements = false;
      // The first argument sets the flag, and every later one is preceded by ", ", e.g. args a and
      // b give "f(a, b) ".
      for(final Expression arg : args) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(", ", "");
        }
        CharSequence _code_1 = this.code(arg);
        _builder.append(_code_1, "");
      }
    }
    // The closing parenthesis is followed by a space, which ends up in the emitted text.
    _builder.append(") ");
    return _builder.toString();
  }
  
  protected String _code(final FeatureCall it) {
    EObject _feature = it.getFeature();
    // The feature must be a Declaration; the cast throws ClassCastException otherwise.
    CharSequence _codeDeclaration = this.codeDeclaration(((Declaration) _feature), it);
    return _codeDeclaration.toString();
  }
  
  protected String _code(final Declaration it) {
    StringConcatenation _builder = new StringConcatenation();
    String _context = this.getContext(it);
    _builder.append(_context, "");
    String _name = it.getName();
    String _asEscapedIdentifier = this._naming.asEscapedIdentifier(_name);
    // The escaped name may be rewritten by isRaisedPrefix, so an outgoing event reads as a query
    // instead of a member.
    String _isRaisedPrefix = this.isRaisedPrefix(it, _asEscapedIdentifier);
    _builder.append(_isRaisedPrefix, "");
    return _builder.toString();
  }
  
  protected String _code(final Enumerator it) {
    StringConcatenation _builder = new StringConcatenation();
    Type _type = it.getType();
    // The enumerator is written as TypeName.EnumeratorName from the plain model names, without
    // escaping.
    String _name = _type.getName();
    _builder.append(_name, "");
    _builder.append(".");
    String _name_1 = it.getName();
    _builder.append(_name_1, "");
    return _builder.toString();
  }
  
  protected String _isRaisedPrefix(final EventDefinition it, final String code) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Direction _direction = it.getDirection();
      // Outgoing events become a call such as "isRaisedDone()" for code done; all other directions
      // keep the code unchanged.
      boolean _equals = Objects.equal(_direction, Direction.OUT);
      if (_equals) {
        _builder.append("isRaised");
        String _firstUpper = StringExtensions.toFirstUpper(code);
        _builder.append(_firstUpper, "");
        _builder.append("()");
      } else {
        _builder.append(code, "");
      }
    }
    return _builder.toString();
  }
  
  /**
   * Fallback for every non-event-definition element: the code is returned unchanged.
   */
  protected String _isRaisedPrefix(final EObject it, final String code) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(code, "");
    return _builder.toString();
  }
  
  protected String _callPath(final FeatureCall it) {
    StringConcatenation _builder = new StringConcatenation();
    // Builds a dotted path from the owner's path and the feature's path, e.g. an owner referencing
    // iface and a feature named x give "iface.x".
    Expression _owner = it.getOwner();
    String _callPath = this.callPath(_owner);
    _builder.append(_callPath, "");
    _builder.append(".");
    EObject _feature = it.getFeature();
    String _callPath_1 = this.callPath(_feature);
    _builder.append(_callPath_1, "");
    return _builder.toString();
  }
  
  protected String _callPath(final ElementReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    EObject _reference = it.getReference();
    String _callPath = this.callPath(_reference);
    _builder.append(_callPath, "");
    return _builder.toString();
  }
  
  /**
   * Named elements give their plain name.
   */
  protected String _callPath(final NamedElement it) {
    StringConcatenation _builder = new StringConcatenation();
    String _name = it.getName();
    _builder.append(_name, "");
    return _builder.toString();
  }
  
  /**
   * Elements that are neither references, feature calls nor named give an empty string, so they
   * add nothing to a path.
   */
  protected String _callPath(final EObject it) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder.toString();
  }
  
  protected String _code(final TimeEvent it) {
    StringConcatenation _builder = new StringConcatenation();
    // Emits a condition testing that the head of the event queue comes from this object and
    // carries the time event's identifier, e.g. the third cached event gives 'time_event_2'.
    _builder.append("this.eventQueue.head.source === this && this.eventQueue.head.identifier === \'time_event_");
    List<TimeEvent> _timeEvents = this.getTimeEvents(it);
    // indexOf returns -1 for an event not in the cached list, which would yield 'time_event_-1'.
    int _indexOf = _timeEvents.indexOf(it);
    _builder.append(_indexOf, "");
    _builder.append("\' ");
    return _builder.toString();
  }
  
  protected String _code(final TypeCastExpression text) {
    StringConcatenation _builder = new StringConcatenation();
    // Uses the angle-bracket TypeScript assertion form, e.g. target name T and operand x give
    // "(<T> x)".
    _builder.append("(<");
    Type _type = text.getType();
    String _targetLanguageName = this.typescriptTypeSystemAccess.getTargetLanguageName(_type);
    _builder.append(_targetLanguageName, "");
    _builder.append("> ");
    Expression _operand = text.getOperand();
    CharSequence _code = this.code(_operand);
    _builder.append(_code, "");
    _builder.append(")");
    return _builder.toString();
  }
  
  protected String _getContext(final Property it) {
    boolean _isConst = it.isConst();
    // Constants are routed to getConstContext, so they are never reached through "this.".
    if (_isConst) {
      return this.getConstContext(it);
    }
    boolean _notEquals = (!Objects.equal(this._navigation.scope(it), null));
    if (_notEquals) {
      String _interfaceName = this._naming.getInterfaceName(this._navigation.scope(it));
      String _asEscapedIdentifier = this._naming.asEscapedIdentifier(_interfaceName);
      String _plus = ("this." + _asEscapedIdentifier);
      return (_plus + ".");
    } else {
      return "this.";
    }
  }
  
  public String getConstContext(final Property it) {
    // Unlike getStaticContext, this uses the interface name and, when unscoped, the state machine
    // interface name of the flow, both without escaping.
    boolean _notEquals = (!Objects.equal(this._navigation.scope(it), null));
    if (_notEquals) {
      String _interfaceName = this._naming.getInterfaceName(this._navigation.scope(it));
      return (_interfaceName + ".");
    } else {
      ExecutionFlow _flow = this._navigation.flow(it);
      String _statemachineInterfaceName = this._naming.statemachineInterfaceName(_flow);
      return (_statemachineInterfaceName + ".");
    }
  }
  
  protected String _getContext(final Event it) {
    boolean _notEquals = (!Objects.equal(this._navigation.scope(it), null));
    if (_notEquals) {
      String _interfaceName = this._naming.getInterfaceName(this._navigation.scope(it));
      String _asEscapedIdentifier = this._naming.asEscapedIdentifier(_interfaceName);
      String _plus = ("this." + _asEscapedIdentifier);
      return (_plus + ".");
    } else {
      return "this.";
    }
  }
  
  /**
   * No "this." is added here because the operation definition overload prepends it itself.
   */
  protected String _getContext(final OperationDefinition it) {
    boolean _notEquals = (!Objects.equal(this._navigation.scope(it), null));
    if (_notEquals) {
      String _interfaceName = this._naming.getInterfaceName(this._navigation.scope(it));
      String _asEscapedIdentifier = this._naming.asEscapedIdentifier(_interfaceName);
      return (_asEscapedIdentifier + ".");
    } else {
      return "";
    }
  }
  
  /**
   * Any unhandled element gets an error comment text as its prefix, which is written into the
   * generated output.
   */
  protected String _getContext(final EObject it) {
    return ("//ERROR: No context for " + it);
  }
  
  /**
   * Checks run top to bottom and the first matching type wins, so a type tested earlier takes
   * precedence over any supertype tested later; a null element throws IllegalArgumentException.
   */
  public CharSequence code(final EObject e) {
    if (e instanceof TimeEvent) {
      return _code((TimeEvent)e);
    } else if (e instanceof OperationDefinition) {
      return _code((OperationDefinition)e);
    } else if (e instanceof Enumerator) {
      return _code((Enumerator)e);
    } else if (e instanceof ElementReferenceExpression) {
      return _code((ElementReferenceExpression)e);
    } else if (e instanceof FeatureCall) {
      return _code((FeatureCall)e);
    } else if (e instanceof HexLiteral) {
      return _code((HexLiteral)e);
    } else if (e instanceof LogicalRelationExpression) {
      return _code((LogicalRelationExpression)e);
    } else if (e instanceof Declaration) {
      return _code((Declaration)e);
    } else if (e instanceof AssignmentExpression) {
      return _code((AssignmentExpression)e);
    } else if (e instanceof BinaryExpression) {
      return _code((BinaryExpression)e);
    } else if (e instanceof BoolLiteral) {
      return _code((BoolLiteral)e);
    } else if (e instanceof ConditionalExpression) {
      return _code((ConditionalExpression)e);
    } else if (e instanceof DoubleLiteral) {
      return _code((DoubleLiteral)e);
    } else if (e instanceof FloatLiteral) {
      return _code((FloatLiteral)e);
    } else if (e instanceof IntLiteral) {
      return _code((IntLiteral)e);
    } else if (e instanceof NullLiteral) {
      return _code((NullLiteral)e);
    } else if (e instanceof ParenthesizedExpression) {
      return _code((ParenthesizedExpression)e);
    } else if (e instanceof PrimitiveValueExpression) {
      return _code((PrimitiveValueExpression)e);
    } else if (e instanceof StringLiteral) {
      return _code((StringLiteral)e);
    } else if (e instanceof TypeCastExpression) {
      return _code((TypeCastExpression)e);
    } else if (e instanceof UnaryExpression) {
      return _code((UnaryExpression)e);
    } else if (e instanceof ActiveStateReferenceExpression) {
      return _code((ActiveStateReferenceExpression)e);
    } else if (e instanceof EventRaisingExpression) {
      return _code((EventRaisingExpression)e);
    } else if (e instanceof EventValueReferenceExpression) {
      return _code((EventValueReferenceExpression)e);
    } else if (e != null) {
      return _code(e);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(e).toString());
    }
  }
  
  /**
   * Declarations are tested before parameters; any other element, or null, throws
   * IllegalArgumentException.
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
   * Operation definitions, events and properties are tested before the general Declaration case,
   * so their own overloads apply, e.g. constant properties reach getConstContext.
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
   * Only event definitions get special handling; other non-null elements pass the code through,
   * and null throws.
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
   * References and feature calls are tested before named elements so they are unfolded into paths;
   * null throws IllegalArgumentException.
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
