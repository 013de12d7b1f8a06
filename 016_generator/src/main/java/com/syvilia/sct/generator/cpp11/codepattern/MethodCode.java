/*
 * Renders an operation as C++ in two forms: a declaration for inside a class body and an
 * out-of-class definition qualified with a type name. Both forms start with the Doxygen comment
 * and the return type from the expression generator. They continue with a comma-separated
 * parameter list that uses target-language type names, plus the noexcept specifier when the
 * operation is marked as not throwing. The qualifier for definitions is the module name of the
 * operation's execution flow, or of its enclosing complex type when there is no flow.
 */
package com.syvilia.sct.generator.cpp11.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * A code pattern for declaration and definition code of methods.
 * 
 */
@SuppressWarnings("all")
public class MethodCode implements IMethodCode {
  @Inject
  @Extension
  protected CppNaming _cppNaming;
  
  @Inject
  @Extension
  protected CppFileNaming _cppFileNaming;
  
  @Inject
  @Extension
  protected CppSpecifiers _cppSpecifiers;
  
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected CppExpressionsGenerator _cppExpressionsGenerator;
  
  @Inject
  @Extension
  protected DoxygenComment _doxygenComment;
  
  /**
   * Example: a static operation f returning void with parameters a and b produces "static void
   * f(<type of a> a,<type of b> b);" followed by a line break; an operation without parameters
   * gets "()".
   */
  @Override
  public CharSequence methodDeclarationCode(final Operation it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _codeComment = this._doxygenComment.codeComment(it);
    _builder.append(_codeComment, "");
    _builder.newLineIfNotEmpty();
    {
      boolean _isStatic = it.isStatic();
      if (_isStatic) {
        _builder.append("static ");
      }
    }
    CharSequence _code = this._cppExpressionsGenerator.code(it.getTypeSpecifier());
    _builder.append(_code, "");
    _builder.append(" ");
    String _name = it.getName();
    _builder.append(_name, "");
    _builder.append("(");
    {
      EList<Parameter> _parameters = it.getParameters();
      boolean _hasElements = false;
      // appendImmediate places the comma right after the previous parameter, and the first
      // parameter gets none, so parameters are separated by a comma with no space.
      for(final Parameter p : _parameters) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(",", "");
        }
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(p.getTypeSpecifier());
        _builder.append(_targetLanguageName, "");
        _builder.append(" ");
        String _name_1 = p.getName();
        _builder.append(_name_1, "");
      }
    }
    _builder.append(")");
    {
      // The specifier text from _noexcept() is placed directly after the closing parenthesis and
      // before the semicolon.
      boolean _noException = this._cppSpecifiers.noException(it);
      if (_noException) {
        CharSequence _noexcept = this._cppSpecifiers._noexcept();
        _builder.append(_noexcept, "");
      }
    }
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Never writes static, because C++ does not allow that keyword on an out-of-class member
   * definition; the name is qualified instead, e.g. "void Light::f(<type> a) " followed by the
   * implementation code.
   */
  public CharSequence methodDefinitionCode(final Operation it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _codeComment = this._doxygenComment.codeComment(it);
    _builder.append(_codeComment, "");
    _builder.newLineIfNotEmpty();
    CharSequence _code = this._cppExpressionsGenerator.code(it.getTypeSpecifier());
    _builder.append(_code, "");
    _builder.append(" ");
    String _contextTypeName = this.contextTypeName(it);
    _builder.append(_contextTypeName, "");
    _builder.append("::");
    String _name = it.getName();
    _builder.append(_name, "");
    _builder.append("(");
    {
      EList<Parameter> _parameters = it.getParameters();
      boolean _hasElements = false;
      for(final Parameter p : _parameters) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(",", "");
        }
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(p.getTypeSpecifier());
        _builder.append(_targetLanguageName, "");
        _builder.append(" ");
        String _name_1 = p.getName();
        _builder.append(_name_1, "");
      }
    }
    _builder.append(")");
    {
      boolean _noException = this._cppSpecifiers.noException(it);
      if (_noException) {
        CharSequence _noexcept = this._cppSpecifiers._noexcept();
        _builder.append(_noexcept, "");
      }
    }
    _builder.append(" ");
    // The operation's implementation is rendered by the expression generator and appended after a
    // single space, so it forms the function body.
    CharSequence _code_1 = this._cppExpressionsGenerator.code(it.getImplementation());
    _builder.append(_code_1, "");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * The execution flow takes precedence; only when the operation has none is the nearest
   * containing ComplexType used for the module name.
   */
  protected String contextTypeName(final Operation it) {
    String _xblockexpression = null;
    {
      final ExecutionFlow flow = this._cppNaming.execution_flow(it);
      String _xifexpression = null;
      if ((flow != null)) {
        _xifexpression = this._cppFileNaming.module(flow);
      } else {
        _xifexpression = this._cppFileNaming.module(EcoreUtil2.<ComplexType>getContainerOfType(it, ComplexType.class));
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
}
