/*
 * Provides C++11 keyword and initializer text for declarations by extending CppSpecifiers. The
 * methods fall into three kinds. Some return fixed keyword fragments with spacing that suits their
 * position in a declaration. Some answer yes or no to questions about initialization and
 * observables. assignValue wraps a value in braces, choosing an overload by runtime type. Only
 * requiresInitialization depends on its input, through the injected type system.
 */
package com.syvilia.sct.generator.cpp11;

import com.google.inject.Inject;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * The type system field is injected and must be set before requiresInitialization is called.
 */
@SuppressWarnings("all")
public class Cpp11Specifiers extends CppSpecifiers {
  @Inject
  @Extension
  protected ITypeSystem _iTypeSystem;
  
  public static String NO_EXCEPTION = "__noexcept__";
  
  /**
   * The leading space lets the result be appended directly after a closing parenthesis, as in
   * "void f() override".
   */
  public CharSequence _override() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(" ");
    _builder.append("override");
    return _builder;
  }
  
  /**
   * The trailing space is there because this keyword precedes the declaration it modifies.
   */
  public CharSequence _explicit() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("explicit ");
    return _builder;
  }
  
  public CharSequence _noexcept() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(" ");
    _builder.append("noexcept");
    return _builder;
  }
  
  /**
   * Returns empty text, so nothing is written where the virtual keyword would go.
   */
  public CharSequence _virtual() {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  public CharSequence _const() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(" ");
    _builder.append("const");
    return _builder;
  }
  
  public CharSequence _constexpr() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("constexpr");
    return _builder;
  }
  
  /**
   * The clazz argument is ignored, and the result is always the text {this}.
   */
  public CharSequence multiStmInclassInit(final CharSequence clazz) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("{this}");
    return _builder;
  }
  
  public boolean requiresObservable() {
    return false;
  }
  
  /**
   * Returns true only when the type system reports the variable's type as string. A string
   * variable therefore yields true, and a variable of any other type yields false.
   */
  public boolean requiresInitialization(final VariableDefinition variableDefinition) {
    boolean _xblockexpression = false;
    {
      boolean _switchResult = false;
      boolean _isString = this._iTypeSystem.isString(variableDefinition.getType());
      if (_isString) {
        _switchResult = true;
      } else {
        _switchResult = false;
      }
      _xblockexpression = (_switchResult);
    }
    return _xblockexpression;
  }
  
  public boolean requiresInitializationList() {
    return false;
  }
  
  /**
   * Wraps the text in braces, so the value 0 written as text becomes {0}.
   */
  protected CharSequence _assignValue(final CharSequence value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("{");
    _builder.append(value);
    _builder.append("}");
    return _builder;
  }
  
  protected CharSequence _assignValue(final int value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("{");
    _builder.append(value);
    _builder.append("}");
    return _builder;
  }
  
  /**
   * Integer is tested before CharSequence, so an Integer 5 becomes {5} through the int overload.
   * Any other type, or null, raises IllegalArgumentException.
   */
  @XbaseGenerated
  public CharSequence assignValue(final Object value) {
    if (value instanceof Integer) {
      return _assignValue((Integer)value);
    } else if (value instanceof CharSequence) {
      return _assignValue((CharSequence)value);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(value).toString());
    }
  }
}
