/*
 * Renders properties and complex types as C++ member declarations, each starting with the
 * element's Doxygen comment. For properties, the const and static flags and the type decide the
 * static, constexpr and const prefixes and whether an initializer from the expression generator is
 * written in the class. Complex types become a "Type name = new Type();" line. Calls that pass a
 * plain Declaration reach the matching variant through the dispatchers variableDeclarationCode and
 * scopeTypeDeclMember; the latter also routes events to the handlers it inherits.
 */
package com.syvilia.sct.generator.cpp11.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.codepattern.CppScopeTypeDeclarationCode;
import com.syvilia.sct.model.sexec.TimeEvent;

import java.util.Arrays;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * A code pattern for declaration code of variables.
 * 
 */
@SuppressWarnings("all")
public class VariableCode extends CppScopeTypeDeclarationCode implements IVariableCode {
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected CppExpressionsGenerator expressions;
  
  @Inject
  @Extension
  protected CppSpecifiers _cppSpecifiers;
  
  @Inject
  @Extension
  protected DoxygenComment _doxygenComment;
  
  @Inject
  @Extension
  protected Naming _naming;
  
  @Inject
  @Extension
  protected ITypeSystem _iTypeSystem;
  
  /**
   * Passes the raw property name, unlike the scope-member path, which escapes it first.
   */
  @Override
  public CharSequence variableDeclarationCode(final Property it) {
    String _name = it.getName();
    return this.variableDeclarationCode(it, _name);
  }
  
  /**
   * Const primitive and all static properties get static, and constexpr when the type is a
   * non-string primitive, e.g. "static constexpr const sc::integer max {10};".
   */
  protected CharSequence _variableDeclarationCode(final Property it, final String escapedName) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _codeComment = this._doxygenComment.codeComment(it);
    _builder.append(_codeComment, "");
    _builder.newLineIfNotEmpty();
    {
      if (((it.isConst() && (it.getType() instanceof PrimitiveType)) || it.isStatic())) {
        _builder.append("static ");
        {
          boolean _constExpr = this.constExpr(it.getType());
          if (_constExpr) {
            CharSequence _constexpr = this._cppSpecifiers._constexpr();
            _builder.append(_constexpr, "");
            _builder.append(" ");
          }
        }
      }
    }
    {
      // const is written independently of static, so a const string property s gives "static const
      // <type> s ;" with neither constexpr nor an initializer, while a non-const static integer
      // gets "static constexpr" and no const.
      boolean _isConst = it.isConst();
      if (_isConst) {
        _builder.append("const ");
      }
    }
    CharSequence _code = this.expressions.code(it.getTypeSpecifier());
    _builder.append(_code, "");
    _builder.append(" ");
    _builder.append(escapedName, "");
    _builder.append(" ");
    {
      // The initializer is left out only for string properties that are const or static; all other
      // properties, including a plain non-static string, are initialized in the class.
      boolean _inClassInit = this.inClassInit(it);
      if (_inClassInit) {
        CharSequence _calculateInitialValue = this.expressions.calculateInitialValue(it);
        _builder.append(_calculateInitialValue, "");
      }
    }
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Escapes the property name through the inherited naming service before rendering, so members of
   * scope types use their escaped identifiers.
   */
  @Override
  protected CharSequence _scopeTypeDeclMember(final Property it) {
    String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(it.getName());
    return this.variableDeclarationCode(it, _asEscapedIdentifier);
  }
  
  /**
   * True exactly for primitive types that the type system does not treat as strings, e.g. an
   * integer type gives true and a string type gives false.
   */
  protected boolean constExpr(final Type it) {
    boolean _and = false;
    boolean _isString = this._iTypeSystem.isString(it);
    boolean _not = (!_isString);
    if (!_not) {
      _and = false;
    } else {
      _and = (it instanceof PrimitiveType);
    }
    if (_and) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns false only when the type is a string and the property is const or static; for example
   * a static integer returns true and a non-const, non-static string also returns true.
   */
  protected boolean inClassInit(final Property it) {
    boolean _xifexpression = false;
    boolean _and = false;
    Type _type = it.getType();
    boolean _isString = this._iTypeSystem.isString(_type);
    if (!_isString) {
      _and = false;
    } else {
      boolean _or = false;
      boolean _isConst = it.isConst();
      if (_isConst) {
        _or = true;
      } else {
        boolean _isStatic = it.isStatic();
        _or = _isStatic;
      }
      _and = _or;
    }
    if (_and) {
      _xifexpression = false;
    } else {
      _xifexpression = true;
    }
    return _xifexpression;
  }
  
  /**
   * Writes the name with its first letter capitalised as the type, e.g. a complex type named light
   * gives "Light light = new Light();".
   */
  protected CharSequence _variableDeclarationCode(final ComplexType it, final String escapedName) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _codeComment = this._doxygenComment.codeComment(it);
    _builder.append(_codeComment, "");
    _builder.newLineIfNotEmpty();
    String _typeName = StringExtensions.toFirstUpper(it.getName());
    _builder.append(_typeName, "");
    _builder.append(" ");
    String _name = it.getName();
    _builder.append(_name, "");
    _builder.append(" = new ");
    String _typeName_1 = StringExtensions.toFirstUpper(it.getName());
    _builder.append(_typeName_1, "");
    _builder.append("();");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * ComplexType is tested before Property; any other declaration, including null, raises
   * IllegalArgumentException naming both arguments.
   */
  @XbaseGenerated
  public CharSequence variableDeclarationCode(final Declaration it, final String escapedName) {
    if (it instanceof ComplexType) {
      return _variableDeclarationCode((ComplexType)it, escapedName);
    } else if (it instanceof Property) {
      return _variableDeclarationCode((Property)it, escapedName);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, escapedName).toString());
    }
  }
  
  /**
   * The first matching test wins, so TimeEvent is checked before Event; any other non-null
   * declaration goes to the general handler, and null raises IllegalArgumentException.
   */
  @Override
  @XbaseGenerated
  public CharSequence scopeTypeDeclMember(final Declaration it) {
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
