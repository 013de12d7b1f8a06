/*
 * Renders statechart expression model objects as C++11 source text, building on the C++ domain
 * expression code. The single-argument `code` tests the object's runtime type in a fixed order and
 * forwards to the matching `_code` overload. Some of those overloads call `code` again on
 * subexpressions, such as the operands of a logical relation. `stateEnumerator` turns an
 * enumerator into C++ literal text through the injected state-enum and literal helpers. The
 * three-argument `code` picks a rendering for a logical relation from the pair of operand types.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp11;

import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BlockExpression;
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
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.domain.c.runtime.generator.cpp.CDomainCppExpressionCode;
import com.syvilia.sct.generator.c.types.CTypes;
import com.syvilia.sct.generator.cpp.types.CppLiterals;
import com.syvilia.sct.generator.cpp11.codemodel.StateEnum;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;

import java.util.Arrays;

import javax.inject.Inject;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.util.Strings;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
public class CDomainCpp11ExpressionCode extends CDomainCppExpressionCode {
  /**
   * Supplies the enumerator for a state, or the statechart's no-state enumerator;
   * `stateEnumerator` depends on it, so it must be injected before that method is called.
   */
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  /**
   * Converts the enumerators chosen by `stateEnumerator` into C++ literal text.
   */
  @Inject
  @Extension
  protected CppLiterals _cppLiterals;
  
  @Override
  protected CharSequence _code(final StringLiteral it) {
    // The value is first passed through `escaped`, then through `Strings.convertToJavaString`,
    // which backslash-escapes quotes, backslashes and control characters, and is then wrapped in
    // double quotes to form a C++ string literal.
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\"");
    String _convertToJavaString = Strings.convertToJavaString(this.escaped(it.getValue()));
    _builder.append(_convertToJavaString);
    _builder.append("\"");
    return _builder;
  }
  
  @Override
  protected CharSequence _code(final ActiveStateReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    // Produces text of the form F(S), where F is the state-active function name of the execution
    // flow that contains this expression and S is the generated name of the referenced state.
    String _isStateActiveFctID = this._cppNaming.isStateActiveFctID(this._sExecExtensions.flow(it));
    _builder.append(_isStateActiveFctID);
    _builder.append("(");
    String _stateName = this._cppNaming.stateName(it.getValue());
    _builder.append(_stateName);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * Resolves the owning statechart from the enumerator's container and the origin state from the
   * enumerator itself. The statechart is looked up on every call, although only the no-state
   * branch uses it.
   */
  public String stateEnumerator(final Enumerator it) {
    String _xblockexpression = null;
    {
      final Statechart statechart = this._statechartUtil.getOriginStatechart(it.eContainer());
      final State state = this._statechartUtil.getOriginState(it);
      String _xifexpression = null;
      // An enumerator with no origin state is rendered as the statechart's no-state enumerator, so
      // the caller always receives literal text.
      if ((state == null)) {
        Enumerator _noStateEnumerator = this._stateEnum.noStateEnumerator(statechart);
        _xifexpression = this._cppLiterals.asLiteral(_noStateEnumerator);
      } else {
        Enumerator _enumerator = this._stateEnum.enumerator(state);
        _xifexpression = this._cppLiterals.asLiteral(_enumerator);
      }
      _xblockexpression = (_xifexpression);
    }
    return _xblockexpression;
  }
  
  /**
   * Used when both operand types are `PString`. The type arguments are ignored, and the relation
   * is written as a parenthesised infix comparison, so left `a`, operator `==` and right `b`
   * become "(a == b)".
   */
  protected CharSequence _code(final LogicalRelationExpression it, final CTypes.PString lType, final CTypes.PString rType) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("(");
    CharSequence _code = this.code(it.getLeftOperand());
    _builder.append(_code);
    _builder.append(" ");
    String _literal = it.getOperator().getLiteral();
    _builder.append(_literal);
    _builder.append(" ");
    CharSequence _code_1 = this.code(it.getRightOperand());
    _builder.append(_code_1);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * The first `instanceof` test that matches wins, so each type must be tested before any of its
   * supertypes. `Literal` and `Expression` come last as catch-alls. Any object that matches none
   * of the tests raises `IllegalArgumentException`.
   */
  @Override
  public CharSequence code(final EObject it) {
    if (it instanceof BinaryLiteral) {
      return _code((BinaryLiteral)it);
    } else if (it instanceof ElementReferenceExpression) {
      return _code((ElementReferenceExpression)it);
    } else if (it instanceof FeatureCall) {
      return _code((FeatureCall)it);
    } else if (it instanceof HexLiteral) {
      return _code((HexLiteral)it);
    } else if (it instanceof LogicalAndExpression) {
      return _code((LogicalAndExpression)it);
    } else if (it instanceof LogicalOrExpression) {
      return _code((LogicalOrExpression)it);
    } else if (it instanceof LogicalRelationExpression) {
      return _code((LogicalRelationExpression)it);
    } else if (it instanceof NumericalMultiplyDivideExpression) {
      return _code((NumericalMultiplyDivideExpression)it);
    } else if (it instanceof PostFixUnaryExpression) {
      return _code((PostFixUnaryExpression)it);
    } else if (it instanceof AssignmentExpression) {
      return _code((AssignmentExpression)it);
    } else if (it instanceof BinaryExpression) {
      return _code((BinaryExpression)it);
    } else if (it instanceof BlockExpression) {
      return _code((BlockExpression)it);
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
   * When both types are `CString`, the `CString` overload is used, and when both are `PString`,
   * this class's overload is used. A mixed pair, such as `CString` with `PString`, or any other
   * pair of non-null types, falls to the generic overload. A null type on either side throws.
   */
  public CharSequence code(final LogicalRelationExpression it, final Object lType, final Object rType) {
    if (lType instanceof CTypes.CString
         && rType instanceof CTypes.CString) {
      return _code(it, (CTypes.CString)lType, (CTypes.CString)rType);
    } else if (lType instanceof CTypes.PString
         && rType instanceof CTypes.PString) {
      return _code(it, (CTypes.PString)lType, (CTypes.PString)rType);
    } else if (lType != null
         && rType != null) {
      return _code(it, lType, rType);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, lType, rType).toString());
    }
  }
}
