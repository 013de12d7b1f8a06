/*
 * Translates model types into the C++ type names that generated code uses, refining the inherited
 * C mapping. The two targetLanguageName dispatchers route by runtime type to the
 * _targetLanguageName overloads. Primitives map to sc types. Complex types become interface
 * pointers, bare names, or the inherited form. Types with a specifier get template arguments
 * appended by targetLanguageSpecifier, which renders each argument through the single-argument
 * form. The statechart printers qualify names with the origin statechart's module and namespace.
 */
package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.c.types.CTypeSystemAccess;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import java.util.Arrays;
import java.util.List;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CppTypeSystemAccess extends CTypeSystemAccess {
  @Extension
  @Inject
  protected CppNaming _cppNaming;
  
  @Extension
  @Inject
  protected CppFileNaming _cppFileNaming;
  
  @Extension
  @Inject
  protected CppTypes _cppTypes;
  
  /**
   * Qualifies the enum name with its origin statechart's module name, for example module Light and
   * enum State give Light::State.
   */
  public String printStateEnumType(final EnumerationType type) {
    String _module = this._cppFileNaming.module(this._statechartUtil.getOriginStatechart(type));
    String _plus = (_module + "::");
    String _name = type.getName();
    return (_plus + _name);
  }
  
  /**
   * The join adds the trailing "::" only when the namespace list is non-empty. So [a, b] with
   * module M gives a::b::M*, and an empty namespace gives M*.
   */
  public String printStatechartType(final ComplexType type) {
    String result = null;
    List<String> _statechartNamespace = this._cppNaming.statechartNamespace(this._statechartUtil.getOriginStatechart(type));
    final Functions.Function1<String, CharSequence> _function = (String it) -> {
      return it;
    };
    String _join = IterableExtensions.<String>join(_statechartNamespace, "", "::", "::", _function);
    String _module = this._cppFileNaming.module(this._statechartUtil.getOriginStatechart(type));
    String _plus = (_join + _module);
    result = (_plus + "*");
    return result;
  }
  
  /**
   * With a null specifier or no type arguments, the literal passes through unchanged. Otherwise
   * the rendered arguments are joined as <x,y> after the literal, so vector with arguments
   * rendering as int and list<int> gives vector<int,list<int> >.
   */
  protected String targetLanguageSpecifier(final TypeSpecifier tspec, final String typeLiteral) {
    String typeSpecLiteral = typeLiteral;
    if (((tspec != null) && (!tspec.getTypeArguments().isEmpty()))) {
      final String _typeSpecLiteral = typeSpecLiteral;
      final Functions.Function1<TypeSpecifier, CharSequence> _function = (TypeSpecifier it) -> {
        return this.targetLanguageSpecifier(it);
      };
      String _join = IterableExtensions.<TypeSpecifier>join(tspec.getTypeArguments(), "<", ",", ">", _function);
      // keep nested template closers apart for older C++ compilers
      String _replaceAll = _join.replaceAll(">>", "> >");
      typeSpecLiteral = (_typeSpecLiteral + _replaceAll);
    }
    return typeSpecLiteral;
  }
  
  /**
   * Checks run in order and the first match wins: identity with bool, void, integer, real,
   * boolean, string literal, string. Unmatched primitives fall back to their literal form. Only
   * void uses the short name; every other match uses the fully qualified name.
   */
  protected String _targetLanguageName(final PrimitiveType it) {
    String _switchResult = null;
    boolean _matched = false;
    boolean _isSame = this._iTypeSystem.isSame(it, this._iTypeSystem.getType("bool"));
    if (_isSame) {
      _matched=true;
      _switchResult = this._cppTypes.sc_bool().fqName();
    }
    if (!_matched) {
      boolean _isVoid = this._iTypeSystem.isVoid(it);
      if (_isVoid) {
        _matched=true;
        _switchResult = this._cppTypes.sc_void().name();
      }
    }
    if (!_matched) {
      boolean _isInteger = this._iTypeSystem.isInteger(it);
      if (_isInteger) {
        _matched=true;
        _switchResult = this._cppTypes.sc_integer().fqName();
      }
    }
    if (!_matched) {
      boolean _isReal = this._iTypeSystem.isReal(it);
      if (_isReal) {
        _matched=true;
        _switchResult = this._cppTypes.sc_real().fqName();
      }
    }
    if (!_matched) {
      boolean _isBoolean = this._iTypeSystem.isBoolean(it);
      if (_isBoolean) {
        _matched=true;
        _switchResult = this._cppTypes.sc_bool().fqName();
      }
    }
    if (!_matched) {
      boolean _isStringLiteral = this._iTypeSystem.isStringLiteral(it);
      if (_isStringLiteral) {
        _matched=true;
        _switchResult = this._cppTypes.sc_string().fqName();
      }
    }
    if (!_matched) {
      boolean _isString = this._iTypeSystem.isString(it);
      if (_isString) {
        _matched=true;
        _switchResult = this._cppTypes.sc_string().fqName();
      }
    }
    if (!_matched) {
      _switchResult = this._literals.asLiteral(it);
    }
    return _switchResult;
  }
  
  /**
   * Built-in types are printed from the specifier alone, ignoring the type. Other types take the
   * dispatched name plus any template arguments from the specifier.
   */
  protected String _targetLanguageName(final Type it, final TypeSpecifier tspec) {
    String _switchResult = null;
    boolean _matched = false;
    boolean _isBuiltInType = this._iTypeSemantics.isBuiltInType(it);
    if (_isBuiltInType) {
      _matched=true;
      _switchResult = this.printBuiltInType(tspec);
    }
    if (!_matched) {
      _switchResult = this.targetLanguageSpecifier(tspec, this.targetLanguageName(it));
    }
    return _switchResult;
  }
  
  /**
   * Internal statemachine types become interface pointers. Types contained in an ExecutionFlow
   * keep their bare name, and all others use the C mapping.
   */
  @Override
  protected String _targetLanguageName(final ComplexType it) {
    String _switchResult = null;
    boolean _matched = false;
    boolean _isInternalStatemachineType = this._statemachineTypes.isInternalStatemachineType(it);
    if (_isInternalStatemachineType) {
      _matched=true;
      _switchResult = this.printInternalStatechartType(it);
    }
    if (!_matched) {
      boolean _isStatemachineOwnedType = this.isStatemachineOwnedType(it);
      if (_isStatemachineOwnedType) {
        _matched=true;
        _switchResult = it.getName();
      }
    }
    if (!_matched) {
      String _targetLanguageName = super._targetLanguageName(it);
      _switchResult = _targetLanguageName;
    }
    return _switchResult;
  }
  
  /**
   * True when the type or one of its containers in the model tree is an ExecutionFlow.
   */
  protected boolean isStatemachineOwnedType(final ComplexType it) {
    ExecutionFlow _containerOfType = EcoreUtil2.<ExecutionFlow>getContainerOfType(it, ExecutionFlow.class);
    boolean _tripleNotEquals = (_containerOfType != null);
    if (_tripleNotEquals) {
      return true;
    }
    return false;
  }
  
  /**
   * Without super types, "Interface*" is appended to the type's string form. With super types,
   * each "Statemachine" in that string becomes "Interface*". Either way "sc::" is prefixed, so a
   * type printing as Foo with no super types yields sc::FooInterface*.
   */
  protected String printInternalStatechartType(final ComplexType type) {
    String result = null;
    boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(type.getSuperTypes());
    if (_isNullOrEmpty) {
      String _string = type.toString();
      result = (_string + "Interface*");
    } else {
      String _string_1 = type.toString();
      result = _string_1.replace("Statemachine", "Interface*");
    }
    return ("sc::" + result);
  }
  
  /**
   * Returns a star regardless of the specifier, so references are rendered as raw pointers.
   */
  public String pointerSymbol(final TypeSpecifier it) {
    return "*";
  }
  
  /**
   * Subtypes are tested before the generic Type overload so that their specific mappings win. A
   * null type is passed to the Void overload rather than rejected.
   */
  @XbaseGenerated
  protected String targetLanguageName(final Type it) {
    if (it instanceof EnumerationType) {
      return _targetLanguageName((EnumerationType)it);
    } else if (it instanceof ComplexType) {
      return _targetLanguageName((ComplexType)it);
    } else if (it instanceof PrimitiveType) {
      return _targetLanguageName((PrimitiveType)it);
    } else if (it instanceof TypeAlias) {
      return _targetLanguageName((TypeAlias)it);
    } else if (it != null) {
      return _targetLanguageName(it);
    } else {
      return _targetLanguageName((Void)null);
    }
  }
  
  /**
   * Aliases get their own overload, any other non-null type goes to the generic overload, and null
   * goes to the Void overload.
   */
  @XbaseGenerated
  public String targetLanguageName(final Type it, final TypeSpecifier tspec) {
    if (it instanceof TypeAlias) {
      return _targetLanguageName((TypeAlias)it, tspec);
    } else if (it != null) {
      return _targetLanguageName(it, tspec);
    } else if (it == null) {
      return _targetLanguageName((Void)null, tspec);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, tspec).toString());
    }
  }
}
