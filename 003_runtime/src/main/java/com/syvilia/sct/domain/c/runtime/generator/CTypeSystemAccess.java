/*
 * Maps model types and type specifiers to the names used in generated C code. For a plain Type, a
 * missing or void origin gives "void", bool gives "sc_boolean", string gives "sc_string", and
 * anything else keeps the type's name. For a specifier, a missing specifier or type gives "void".
 * The built-in pointer becomes its first type argument followed by " *", the built-in array
 * becomes its element type's name, and every other case goes to the Type mapping.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.google.common.base.Objects;
import com.google.inject.Inject;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;

@SuppressWarnings("all")
public class CTypeSystemAccess implements ICodegenTypeSystemAccess {
  @Inject
  @Extension
  private ITypeSystem _iTypeSystem;
  
  /**
   * Compares the origin type, not the type itself, against the built-ins, so a type whose origin
   * is bool also maps to "sc_boolean".
   */
  public String getTargetLanguageName(final Type type) {
    String result = null;
    Type originType = null;
    if (type!=null) {
      originType=type.getOriginType();
    }
    final Type originalType = originType;
    String _switchResult = null;
    boolean _matched = false;
    if (!_matched) {
      boolean _or = false;
      // A null type leaves the origin null, and a type with a null origin is treated the same, so
      // both yield "void".
      boolean _equals = Objects.equal(originalType, null);
      if (_equals) {
        _or = true;
      } else {
        Type _type = this._iTypeSystem.getType("void");
        boolean _isSame = this._iTypeSystem.isSame(originalType, _type);
        _or = _isSame;
      }
      if (_or) {
        _matched=true;
        _switchResult = "void";
      }
    }
    if (!_matched) {
      Type _type_1 = this._iTypeSystem.getType("bool");
      boolean _isSame_1 = this._iTypeSystem.isSame(originalType, _type_1);
      if (_isSame_1) {
        _matched=true;
        _switchResult = "sc_boolean";
      }
    }
    if (!_matched) {
      Type _type_2 = this._iTypeSystem.getType("string");
      boolean _isSame_2 = this._iTypeSystem.isSame(originalType, _type_2);
      if (_isSame_2) {
        _matched=true;
        _switchResult = "sc_string";
      }
    }
    if (!_matched) {
      // The fallback takes the name of the given type itself, not of its origin type.
      String _name = type.getName();
      _switchResult = _name;
    }
    result = _switchResult;
    return result;
  }
  
  /**
   * Null checks come first so that printBuiltInType and printType always get a specifier with a
   * type. Built-in types take the special pointer and array handling; every other type goes
   * through printType.
   */
  public String getTargetLanguageName(final TypeSpecifier typeSpecifier) {
    boolean _or = false;
    boolean _equals = Objects.equal(typeSpecifier, null);
    if (_equals) {
      _or = true;
    } else {
      Type _type = typeSpecifier.getType();
      boolean _equals_1 = Objects.equal(_type, null);
      _or = _equals_1;
    }
    if (_or) {
      return this.printVoidType();
    } else {
      Type _type_1 = typeSpecifier.getType();
      boolean _isBuiltInType = this._iTypeSystem.isBuiltInType(_type_1);
      if (_isBuiltInType) {
        return this.printBuiltInType(typeSpecifier);
      } else {
        return this.printType(typeSpecifier);
      }
    }
  }
  
  protected String printVoidType() {
    return "void";
  }
  
  /**
   * For a pointer, the first type argument is rendered recursively and " *" is appended. A pointer
   * to T gives "T *", and a pointer to a pointer to T gives "T * *". With no type argument, head
   * returns null, which maps to "void" and gives "void *".
   */
  protected String printBuiltInType(final TypeSpecifier typeSpecifier) {
    Type _type = typeSpecifier.getType();
    String _name = _type.getName();
    boolean _equals = Objects.equal(_name, "pointer");
    if (_equals) {
      StringConcatenation _builder = new StringConcatenation();
      EList<TypeSpecifier> _typeArguments = typeSpecifier.getTypeArguments();
      TypeSpecifier _head = IterableExtensions.<TypeSpecifier>head(_typeArguments);
      String _targetLanguageName = this.getTargetLanguageName(_head);
      _builder.append(_targetLanguageName, "");
      _builder.append(" *");
      return _builder.toString();
    } else {
      Type _type_1 = typeSpecifier.getType();
      String _name_1 = _type_1.getName();
      boolean _equals_1 = Objects.equal(_name_1, "array");
      if (_equals_1) {
        // arrays are declared by their element type name
        StringConcatenation _builder_1 = new StringConcatenation();
        // The element name is taken directly from the first argument's type without the mapping,
        // so an array of bool yields the model name rather than "sc_boolean".
        EList<TypeSpecifier> _typeArguments_1 = typeSpecifier.getTypeArguments();
        TypeSpecifier _head_1 = IterableExtensions.<TypeSpecifier>head(_typeArguments_1);
        Type _type_2 = _head_1.getType();
        String _name_2 = _type_2.getName();
        _builder_1.append(_name_2, "");
        return _builder_1.toString();
      }
    }
    // Built-in types other than pointer and array fall through to the general Type mapping.
    return this.printType(typeSpecifier);
  }
  
  /**
   * Null-tolerant: a null specifier passes a null type on, which getTargetLanguageName maps to
   * "void".
   */
  protected String printType(final TypeSpecifier typeSpecifier) {
    Type _xifexpression = null;
    if (typeSpecifier!=null) {
      _xifexpression = typeSpecifier.getType();
    }
    return this.getTargetLanguageName(_xifexpression);
  }
}
