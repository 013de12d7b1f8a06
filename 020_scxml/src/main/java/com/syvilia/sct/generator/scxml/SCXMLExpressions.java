/*
 * Translates expression model trees into text for SCXML output: expression strings for attribute
 * values, plus <send>, <assign> and <script> elements for executable content. The public methods
 * code, definition and executableContent choose a protected overload by testing the argument's
 * runtime type in an instanceof chain. Overloads recurse through code for sub-expressions, so
 * every nested node passes through the same dispatch. Qualified names come from the injected name
 * provider, and the type system is used only when translating casts.
 */
package com.syvilia.sct.generator.scxml;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;

import java.util.Arrays;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class SCXMLExpressions {
  /**
   * Supplies the qualified names written for variable, operation, state and event references;
   * being protected, it is also reachable from subclasses.
   */
  @Inject
  @Extension
  protected IQualifiedNameProvider _iQualifiedNameProvider;
  
  /**
   * Used only by the cast translation, to compare the target type with the built-in "integer"
   * type.
   */
  @Inject
  @Extension
  private ITypeSystem _iTypeSystem;
  
  /**
   * A reference renders as the referenced element's qualified name followed by whatever call
   * appends, which is empty unless the target is an Operation.
   */
  protected CharSequence _code(final ElementReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    String _string = this._iQualifiedNameProvider.getFullyQualifiedName(it.getReference()).toString();
    _builder.append(_string);
    CharSequence _call = this.call(it.getReference(), it);
    _builder.append(_call);
    return _builder;
  }
  
  /**
   * Same rendering as the element reference overload, with the name and the call check taken from
   * the called feature.
   */
  protected CharSequence _code(final FeatureCall it) {
    StringConcatenation _builder = new StringConcatenation();
    String _string = this._iQualifiedNameProvider.getFullyQualifiedName(it.getFeature()).toString();
    _builder.append(_string);
    CharSequence _call = this.call(it.getFeature(), it);
    _builder.append(_call);
    return _builder;
  }
  
  /**
   * Appends an argument list only for Operation targets, joining argument translations with ", "
   * and closing with ");". An operation called with arguments 1 and x gives "(1, x);", and one
   * with no arguments gives "();". Any other target yields an empty string, so variables render as
   * bare names.
   */
  protected CharSequence call(final EObject it, final ArgumentExpression exp) {
    StringConcatenation _builder = new StringConcatenation();
    if ((it instanceof Operation)) {
      _builder.append("(");
      boolean _hasElements = false;
      EList<Expression> _expressions = exp.getExpressions();
      for(final Expression arg : _expressions) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(", ", "");
        }
        CharSequence _code = this.code(arg);
        _builder.append(_code);
      }
      _builder.append(");");
    }
    return _builder;
  }
  
  /**
   * Renders a state-activity test as the SCXML In() predicate, with the state's qualified name in
   * single quotes so it can sit inside a double-quoted attribute.
   */
  protected CharSequence _code(final ActiveStateReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("In(\'");
    String _string = this._iQualifiedNameProvider.getFullyQualifiedName(it.getValue()).toString();
    _builder.append(_string);
    _builder.append("\')");
    return _builder;
  }
  
  /**
   * Every event-value reference becomes _event.data, the SCXML system variable holding the payload
   * of the event being processed; the referenced event itself is not inspected.
   */
  protected CharSequence _code(final EventValueReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("_event.data");
    return _builder;
  }
  
  /**
   * Emits a <send> element whose event name is the qualified name of the declaration that
   * definition resolves from the event expression. A payload, when present, goes in a nested
   * <content expr=...> element; otherwise the send has no content.
   */
  protected CharSequence _code(final EventRaisingExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<send event=\"");
    String _string = this._iQualifiedNameProvider.getFullyQualifiedName(this.definition(it.getEvent())).toString();
    _builder.append(_string);
    _builder.append("\">");
    _builder.newLineIfNotEmpty();
    {
      Expression _value = it.getValue();
      boolean _tripleNotEquals = (_value != null);
      if (_tripleNotEquals) {
        _builder.append("<content expr=\"");
        Object _code = this.code(it.getValue());
        _builder.append(_code);
        _builder.append("\" />");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("</send>");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * The operator literal is XML-escaped because this text lands inside attribute values, e.g. a <
   * b becomes "a &lt; b". The operands pass through without escaping here.
   */
  protected CharSequence _code(final BinaryExpression it) {
    String _xblockexpression = null;
    {
      // The left operand and the operator are trimmed before single spaces are inserted, so a + b
      // renders as "a + b" whatever spacing those pieces carry; the right operand is appended
      // without trimming.
      String _plus = (this.code(it.getLeftOperand()).toString().trim() + " ");
      String _trim = it.getOperator().getLiteral().toString().trim();
      String _escapeXml = StringEscapeUtils.escapeXml(_trim);
      String _plus_1 = (_plus + _escapeXml);
      String _plus_2 = (_plus_1 + " ");
      CharSequence _code = this.code(it.getRightOperand());
      _xblockexpression = (_plus_2 + _code);
    }
    return _xblockexpression;
  }
  
  /**
   * Prefix operators are joined to the operand with no space, e.g. "!" and flag give "!flag".
   */
  protected CharSequence _code(final UnaryExpression it) {
    String _literal = it.getOperator().getLiteral();
    CharSequence _code = this.code(it.getOperand());
    return (_literal + _code);
  }
  
  /**
   * Postfix operators follow the operand directly, e.g. count and "++" give "count++".
   */
  protected CharSequence _code(final PostFixUnaryExpression it) {
    CharSequence _code = this.code(it.getOperand());
    String _literal = it.getOperator().getLiteral();
    return (_code + _literal);
  }
  
  /**
   * Emits an SCXML <assign> element, with location taken from the variable reference and expr from
   * the right-hand side. The leading space is also used as indentation for multi-line operand
   * text.
   */
  protected CharSequence _code(final AssignmentExpression it) {
    CharSequence _xblockexpression = null;
    {
      it.getOperator();
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(" ");
      _builder.append("<assign location=\"");
      CharSequence _code = this.code(it.getVarRef());
      _builder.append(_code, " ");
      _builder.append("\" expr=\"");
      CharSequence _code_1 = this.code(it.getExpression());
      _builder.append(_code_1, " ");
      _builder.append("\"/>");
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Renders as the ternary "cond ? a : b" with no parentheses added, so grouping comes only from
   * ParenthesizedExpression nodes.
   */
  protected CharSequence _code(final ConditionalExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _code = this.code(it.getCondition());
    _builder.append(_code);
    _builder.append(" ? ");
    CharSequence _code_1 = this.code(it.getTrueCase());
    _builder.append(_code_1);
    _builder.append(" : ");
    CharSequence _code_2 = this.code(it.getFalseCase());
    _builder.append(_code_2);
    return _builder;
  }
  
  /**
   * Unwraps the literal held by the value expression and renders it through dispatch.
   */
  protected CharSequence _code(final PrimitiveValueExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _code = this.code(it.getValue());
    _builder.append(_code);
    return _builder;
  }
  
  /**
   * Keeps the source parentheses around the translated inner expression.
   */
  protected CharSequence _code(final ParenthesizedExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("(");
    CharSequence _code = this.code(it.getExpression());
    _builder.append(_code);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * A cast of x to integer becomes "Math.floor(x)", while casts to any other type emit the operand
   * alone. Both type checks must agree, or the opening and closing parentheses would not balance.
   */
  protected CharSequence _code(final TypeCastExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _isSame = this._iTypeSystem.isSame(it.getType(), this._iTypeSystem.getType("integer"));
      if (_isSame) {
        _builder.append("Math.floor(");
      }
    }
    CharSequence _code = this.code(it.getOperand());
    _builder.append(_code);
    {
      boolean _isSame_1 = this._iTypeSystem.isSame(it.getType(), this._iTypeSystem.getType("integer"));
      if (_isSame_1) {
        _builder.append(")");
      }
    }
    return _builder;
  }
  
  /**
   * Wraps the value in single quotes and backslash-escapes double quotes, so say "hi" becomes 'say
   * \"hi\"'.
   */
  protected CharSequence _code(final StringLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\'");
    String _value = it.getValue();
    String _replace = _value.replace("\"", "\\\"");
    _builder.append(_replace);
    _builder.append("\'");
    return _builder;
  }
  
  /**
   * Decimal text through Long.toString, e.g. 42 gives "42".
   */
  protected CharSequence _code(final IntLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    long _value = it.getValue();
    String _string = Long.valueOf(_value).toString();
    _builder.append(_string);
    return _builder;
  }
  
  /**
   * Uses Java's double formatting: 1.5 gives "1.5" and 1e10 gives "1.0E10".
   */
  protected CharSequence _code(final DoubleLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    double _value = it.getValue();
    String _string = Double.valueOf(_value).toString();
    _builder.append(_string);
    return _builder;
  }
  
  /**
   * Uses Java's float formatting, which can differ in digits from the double form of the same
   * value.
   */
  protected CharSequence _code(final FloatLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    float _value = it.getValue();
    String _string = Float.valueOf(_value).toString();
    _builder.append(_string);
    return _builder;
  }
  
  /**
   * Lower-case hex after "0x": 255 gives "0xff", and negative values come out in 64-bit two's
   * complement, so -1 gives "0xffffffffffffffff".
   */
  protected CharSequence _code(final HexLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("0x");
    long _value = it.getValue();
    String _hexString = Long.toHexString(_value);
    _builder.append(_hexString);
    return _builder;
  }
  
  /**
   * Binary digits after "0b", e.g. 5 gives "0b101"; negative values appear in 64-bit two's
   * complement as for hex.
   */
  protected CharSequence _code(final BinaryLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("0b");
    long _value = it.getValue();
    String _binaryString = Long.toBinaryString(_value);
    _builder.append(_binaryString);
    return _builder;
  }
  
  /**
   * Writes "true" or "false".
   */
  protected CharSequence _code(final BoolLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _isValue = it.isValue();
    String _string = Boolean.valueOf(_isValue).toString();
    _builder.append(_string);
    return _builder;
  }
  
  protected CharSequence _code(final NullLiteral expression) {
    return "null";
  }
  
  /**
   * Fallback for any non-null object without a specific overload. It throws IllegalStateException
   * naming the runtime class instead of emitting text.
   */
  protected CharSequence _code(final EObject it) {
    Class<? extends Object> _class = it.getClass();
    String _name = _class.getName();
    String _plus = ("No dispatch function for " + _name);
    throw new IllegalStateException(_plus);
  }
  
  /**
   * Returns the referenced element when it is a Declaration and null otherwise; the early return
   * is the only path that yields a non-null value.
   */
  protected Declaration _definition(final ElementReferenceExpression it) {
    Declaration _xblockexpression = null;
    {
      EObject _reference = it.getReference();
      if ((_reference instanceof Declaration)) {
        EObject _reference_1 = it.getReference();
        return ((Declaration) _reference_1);
      }
    }
    return _xblockexpression;
  }
  
  /**
   * Same rule as the element reference overload, applied to the called feature.
   */
  protected Declaration _definition(final FeatureCall it) {
    Declaration _xblockexpression = null;
    {
      EObject _feature = it.getFeature();
      if ((_feature instanceof Declaration)) {
        EObject _feature_1 = it.getFeature();
        return ((Declaration) _feature_1);
      }
    }
    return _xblockexpression;
  }
  
  /**
   * Any other expression has no declaration, so the result is null.
   */
  protected Declaration _definition(final Expression it) {
    return null;
  }
  
  /**
   * Default executable content: wraps the expression's translation in a <script> element,
   * indenting every line of the code by one tab.
   */
  protected CharSequence _executableContent(final Expression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<script>");
    _builder.newLine();
    _builder.append("	");
    CharSequence _code = this.code(it);
    _builder.append(_code, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("</script>");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Event raisings already render as a <send> element, so they are emitted directly instead of
   * inside <script>.
   */
  protected CharSequence _executableContent(final EventRaisingExpression it) {
    return this.code(it);
  }
  
  /**
   * Assignments already render as an <assign> element, so they bypass the <script> wrapper.
   */
  protected CharSequence _executableContent(final AssignmentExpression it) {
    return this.code(it);
  }
  
  /**
   * Tests runtime types in this fixed order, and an object matching several tested types takes the
   * first matching branch. Unknown non-null objects reach the EObject fallback, which throws
   * IllegalStateException; null throws IllegalArgumentException.
   */
  @XbaseGenerated
  public CharSequence code(final EObject it) {
    if (it instanceof BinaryLiteral) {
      return _code((BinaryLiteral)it);
    } else if (it instanceof ElementReferenceExpression) {
      return _code((ElementReferenceExpression)it);
    } else if (it instanceof FeatureCall) {
      return _code((FeatureCall)it);
    } else if (it instanceof HexLiteral) {
      return _code((HexLiteral)it);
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
    } else if (it instanceof EventRaisingExpression) {
      return _code((EventRaisingExpression)it);
    } else if (it instanceof EventValueReferenceExpression) {
      return _code((EventValueReferenceExpression)it);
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
    } else if (it instanceof ActiveStateReferenceExpression) {
      return _code((ActiveStateReferenceExpression)it);
    } else if (it != null) {
      return _code(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * References and feature calls resolve their target, any other non-null expression gives null,
   * and null input throws IllegalArgumentException.
   */
  @XbaseGenerated
  public Declaration definition(final Expression it) {
    if (it instanceof ElementReferenceExpression) {
      return _definition((ElementReferenceExpression)it);
    } else if (it instanceof FeatureCall) {
      return _definition((FeatureCall)it);
    } else if (it != null) {
      return _definition(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Assignments and event raisings become SCXML elements, any other non-null expression becomes a
   * <script>, and null throws IllegalArgumentException.
   */
  @XbaseGenerated
  public CharSequence executableContent(final Expression it) {
    if (it instanceof AssignmentExpression) {
      return _executableContent((AssignmentExpression)it);
    } else if (it instanceof EventRaisingExpression) {
      return _executableContent((EventRaisingExpression)it);
    } else if (it != null) {
      return _executableContent(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
