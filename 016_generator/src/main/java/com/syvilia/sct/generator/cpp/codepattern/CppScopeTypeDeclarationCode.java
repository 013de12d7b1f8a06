/*
 * Emits the C++ member declarations that make up a statechart scope's generated type, one
 * declaration at a time. The public scopeTypeDeclMember picks an overload by the runtime class of
 * the declaration. Events yield an optional observable plus a raised flag and value slot.
 * Properties yield a plain or static const field. Other declarations fall to the inherited
 * overloads. Type names come from the code-generation type system and member names from the C++
 * naming helpers. Whether an observable is emitted depends on both the C++ specifiers and the
 * generator predicate.
 */
package com.syvilia.sct.generator.cpp.codepattern;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.c.codepattern.ScopeTypeDeclarationCode;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CppScopeTypeDeclarationCode extends ScopeTypeDeclarationCode {
  @Inject
  @Extension
  protected CppNaming _cppNaming;
  
  @Inject
  @Extension
  protected CppSpecifiers _cppSpecifiers;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  /**
   * The observable member is emitted only when observables are required; the raised flag and
   * value members do not depend on that setting.
   */
  protected CharSequence _scopeTypeDeclMember(final Event it) {
    CharSequence _xifexpression = null;
    boolean _requiresObservable = this._cppSpecifiers.requiresObservable();
    {
      StringConcatenation _builder = new StringConcatenation();
      {
        // Both the global setting and the per-event predicate must agree: if observables are not
        // required, no Observable member appears, even for an event the predicate would mark.
        boolean _needsObservable = _requiresObservable && this._generatorPredicate.needsObservable(it);
        if (_needsObservable) {
          String _scRxNS = this._cppNaming.scRxNS();
          _builder.append(_scRxNS);
          _builder.append("::Observable<");
          String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
          _builder.append(_targetLanguageName);
          _builder.append("> ");
          String _observable = this._cppNaming.observable(it);
          _builder.append(_observable);
          _builder.append(";");
          _builder.newLineIfNotEmpty();
        }
      }
      {
        // Out events get storage only when out-event getters are in use, while in and local events
        // always get a raised flag. Example: an in event with an integer type yields two lines, a
        // flag typed by the qualified name of sc_bool and a value variable typed by the
        // target-language name of the integer.
        if (((this._generatorPredicate.useOutEventGetters() && Objects.equals(it.getDirection(), Direction.OUT)) || Objects.equals(it.getDirection(), Direction.IN) || Objects.equals(it.getDirection(), Direction.LOCAL))) {
          String _fqName = this._cTypes.sc_bool().fqName();
          _builder.append(_fqName);
          _builder.append(" ");
          String _eventRaisedFlag = this._cppNaming.eventRaisedFlag(it);
          _builder.append(_eventRaisedFlag);
          _builder.append(";");
          _builder.newLineIfNotEmpty();
          {
            // Events with no type or a void type are pure signals, so only the flag is declared
            // for them.
            if (((it.getType() != null) && (!Objects.equals(it.getType().getName(), "void")))) {
              String _targetLanguageName_1 = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
              _builder.append(_targetLanguageName_1);
              _builder.append(" ");
              String _eventValueVariable = this._cppNaming.eventValueVariable(it);
              _builder.append(_eventValueVariable);
              _builder.append(";");
            }
          }
          // For a valueless event the flag line has already ended, so this adds no blank line.
          _builder.newLineIfNotEmpty();
        }
      }
      _xifexpression = _builder;
    }
    return _xifexpression;
  }
  
  protected CharSequence _scopeTypeDeclMember(final Property it) {
    StringConcatenation _builder = new StringConcatenation();
    {
      // Void-typed properties produce nothing, and the trailing newLineIfNotEmpty then adds no
      // empty line either.
      boolean _notEquals = (!Objects.equals(it.getType().getName(), "void"));
      if (_notEquals) {
        {
          boolean _isConst = it.isConst();
          // Const properties become class-level constants: a const integer property is emitted as
          // static const, then its target type, then its escaped name.
          if (_isConst) {
            _builder.append("static const ");
          }
        }
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
        _builder.append(_targetLanguageName);
        _builder.append(" ");
        String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(it.getName());
        _builder.append(_asEscapedIdentifier);
        _builder.append(";");
      }
    }
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  @Override
  @XbaseGenerated
  public CharSequence scopeTypeDeclMember(final Declaration it) {
    // The checks run from the most specific class down, so a TimeEvent reaches its own overload
    // before the Event test can claim it. A null declaration throws IllegalArgumentException
    // listing the argument.
    if (it instanceof TimeEvent) {
      return _scopeTypeDeclMember((TimeEvent)it);
    } else if (it instanceof Event) {
      return _scopeTypeDeclMember((Event)it);
    } else if (it instanceof Property) {
      return _scopeTypeDeclMember((Property)it);
    } else if (it != null) {
      return _scopeTypeDeclMember(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
