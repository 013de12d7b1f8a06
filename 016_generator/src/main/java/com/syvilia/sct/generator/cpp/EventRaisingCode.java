/*
 * Builds the C++ text that raises an event for an event-raising expression, with the caller
 * supplying already generated value code. raiseEvent chooses the path. External events become a
 * raiser call on the event's context. Otherwise the event's direction selects local, in or out
 * handling, and each of those builds a list of statements that code joins. In and local events
 * assign the value, then set the raised flag. For out events, the getter and observable predicates
 * and any shadow local out event decide which statements appear.
 */
package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class EventRaisingCode {
  @Extension
  @Inject
  protected CppNaming _cppNaming;
  
  @Extension
  @Inject
  protected SExecExtensions _sExecExtensions;
  
  @Extension
  @Inject
  protected ITypeSystem _iTypeSystem;
  
  @Extension
  @Inject
  protected INamingService _iNamingService;
  
  @Extension
  @Inject
  protected CppExpressionsGenerator _cppExpressionsGenerator;
  
  @Extension
  @Inject
  protected FeatureCallSeparator _featureCallSeparator;
  
  @Extension
  @Inject
  protected GeneratorPredicate _generatorPredicate;
  
  @Extension
  @Inject
  protected ShadowEventExtensions _shadowEventExtensions;
  
  /**
   * Returns null when the event is not external and its direction is null or not LOCAL, IN or OUT.
   */
  public CharSequence raiseEvent(final EventRaisingExpression it, final CharSequence valueCode) {
    CharSequence result = null;
    boolean _isExternal = this._cppNaming.isExternal(this._sExecExtensions.definition(it.getEvent()));
    if (_isExternal) {
      result = this.raiseExternalEvent(it, valueCode);
    } else {
      Direction _direction = this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())).getDirection();
      if (_direction != null) {
        switch (_direction) {
          case LOCAL:
            return this.raiseLocalEvent(it, valueCode);
          case IN:
            return this.raiseInEvent(it, valueCode);
          case OUT:
            return this.raiseOutEvent(it, valueCode);
          default:
            break;
        }
      }
    }
    return result;
  }
  
  /**
   * Produces context, raiser name and a parenthesized argument. The value code is included only if
   * the expression has a value, so a raise without a value yields an empty argument list.
   */
  protected CharSequence raiseExternalEvent(final EventRaisingExpression it, final CharSequence valueCode) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _context = this._cppExpressionsGenerator.context(it.getEvent());
    _builder.append(_context);
    String _asRaiser = this._cppNaming.asRaiser(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
    _builder.append(_asRaiser);
    _builder.append("(");
    {
      Expression _value = it.getValue();
      boolean _tripleNotEquals = (_value != null);
      if (_tripleNotEquals) {
        _builder.append(valueCode);
      }
    }
    _builder.append(")");
    return _builder;
  }
  
  protected String raiseInEvent(final EventRaisingExpression it, final CharSequence valueCode) {
    final List<CharSequence> stmts = this.raiseInEventStatements(it, valueCode);
    return this.code(stmts);
  }
  
  /**
   * In events share the default statements, so they behave exactly like local events.
   */
  protected List<CharSequence> raiseInEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {
    final List<CharSequence> stmts = this.raiseDefaultEventStatements(it, valueCode);
    return stmts;
  }
  
  protected String raiseOutEvent(final EventRaisingExpression it, final CharSequence valueCode) {
    final List<CharSequence> stmts = this.raiseOutEventStatements(it, valueCode);
    return this.code(stmts);
  }
  
  /**
   * Statement order is: raised flag then value assignment (getters on), observable next call
   * (observables on), then the shadow local out event's raiser. Unlike the default path, the flag
   * precedes the value here. With both predicates off and no shadow event, the list is empty and
   * code returns an empty string.
   */
  protected List<CharSequence> raiseOutEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {
    ArrayList<CharSequence> stmts = new ArrayList<CharSequence>();
    boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
    if (_useOutEventGetters) {
      CharSequence _raisingCode = this.setEventGetterFlag(it);
      stmts.add(_raisingCode);
      Expression _value = it.getValue();
      boolean _tripleNotEquals = (_value != null);
      if (_tripleNotEquals) {
        CharSequence _valueExpr = this.setEventValue(it, valueCode);
        stmts.add(_valueExpr);
      }
    }
    boolean _useOutEventObservables = this._generatorPredicate.useOutEventObservables();
    if (_useOutEventObservables) {
      StringConcatenation _builder = new StringConcatenation();
      CharSequence _observableAccess = this._cppNaming.observableAccess(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
      _builder.append(_observableAccess);
      _builder.append(".next(");
      CharSequence _eventValueIfPresent = this.eventValueIfPresent(it);
      _builder.append(_eventValueIfPresent);
      _builder.append(")");
      stmts.add(_builder.toString());
    }
    EventDefinition _localOutEvent = this._shadowEventExtensions.getLocalOutEvent(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
    boolean _tripleNotEquals_1 = (_localOutEvent != null);
    if (_tripleNotEquals_1) {
      StringConcatenation _builder_1 = new StringConcatenation();
      String _asRaiser = this._cppNaming.asRaiser(_localOutEvent);
      _builder_1.append(_asRaiser);
      _builder_1.append("(");
      CharSequence _eventValueIfPresent_1 = this.eventValueIfPresent(it);
      _builder_1.append(_eventValueIfPresent_1);
      _builder_1.append(")");
      stmts.add(_builder_1.toString());
    }
    return stmts;
  }
  
  /**
   * The separator goes only between statements, so no semicolon follows the last one; for example
   * [a = 1, b = true] gives "a = 1;\nb = true".
   */
  protected String code(final Iterable<CharSequence> stmts) {
    return IterableExtensions.<CharSequence>join(stmts, ";\n");
  }
  
  protected String raiseLocalEvent(final EventRaisingExpression it, final CharSequence valueCode) {
    final List<CharSequence> stmts = this.raiseLocalEventStatements(it, valueCode);
    return this.code(stmts);
  }
  
  protected List<CharSequence> raiseLocalEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {
    final List<CharSequence> stmts = this.raiseDefaultEventStatements(it, valueCode);
    return stmts;
  }
  
  /**
   * The value assignment is added before the raised flag, so the generated code stores the value
   * before marking the event raised.
   */
  protected List<CharSequence> raiseDefaultEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {
    ArrayList<CharSequence> stmts = new ArrayList<CharSequence>();
    Expression _value = it.getValue();
    boolean _tripleNotEquals = (_value != null);
    if (_tripleNotEquals) {
      CharSequence _valueStmt = this.setEventValue(it, valueCode);
      stmts.add(_valueStmt);
    }
    CharSequence _getterFlag = this.setEventGetterFlag(it);
    stmts.add(_getterFlag);
    return stmts;
  }
  
  /**
   * Returns an empty builder when the expression carries no value, though both callers here
   * already check for a value first.
   */
  protected CharSequence setEventValue(final EventRaisingExpression it, final CharSequence valueCode) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Expression _value = it.getValue();
      boolean _tripleNotEquals = (_value != null);
      if (_tripleNotEquals) {
        CharSequence _asAccess = this._cppNaming.valueAccess(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
        _builder.append(_asAccess);
        _builder.append(" = ");
        _builder.append(valueCode);
      }
    }
    return _builder;
  }
  
  /**
   * Builds instance access plus the raised name of the event's identifier, followed by "= true".
   * It uses the definition's scope and name and ignores any value.
   */
  protected CharSequence setEventGetterFlag(final EventRaisingExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _namedInstanceAccess = this._cppNaming.namedInstanceAccess(this._sExecExtensions.scope(this._sExecExtensions.definition(it.getEvent())));
    _builder.append(_namedInstanceAccess);
    String _raised = this._cppNaming.raised(this._iNamingService.asIdentifier(this._sExecExtensions.definition(it.getEvent()).getName()));
    _builder.append(_raised);
    _builder.append(" = true");
    return _builder;
  }
  
  /**
   * With getters on and a value present, the value is read back from the event's value field,
   * which setEventValue writes earlier in the out-event statements. Otherwise the value expression
   * is regenerated from the model rather than taken from the caller's valueCode, and no value
   * means no text.
   */
  protected CharSequence eventValueIfPresent(final EventRaisingExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    if ((this._generatorPredicate.useOutEventGetters() && (it.getValue() != null))) {
      CharSequence _valueAccess = this._cppNaming.valueAccess(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
      _builder.append(_valueAccess);
    } else {
      {
        Expression _value = it.getValue();
        boolean _tripleNotEquals = (_value != null);
        if (_tripleNotEquals) {
          CharSequence _code = this._cppExpressionsGenerator.code(it.getValue());
          _builder.append(_code);
        }
      }
    }
    return _builder;
  }
}
