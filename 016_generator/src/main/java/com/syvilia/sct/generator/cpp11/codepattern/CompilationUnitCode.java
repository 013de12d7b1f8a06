/*
 * Turns a package model into the text of a C++ compilation unit. The header form lists an include
 * for each import and then each member's declaration code. The implementation form first includes
 * the package's own header "<name>.h", then the same imports, then each member's definition code.
 * Both forms leave the per-member text to the generator assignment.
 */
package com.syvilia.sct.generator.cpp11.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.Declaration;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * A code pattern that represents the declaration/definition code for a compilation unit.
 * 
 */
@SuppressWarnings("all")
public class CompilationUnitCode {
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  /**
   * For a package named Light importing sc_types.h this starts with #include "Light.h" and then
   * #include "sc_types.h".
   */
  public CharSequence compilationUnitImplementationCode(final com.syvilia.base.types.Package cu) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("#include \"");
    String _name = cu.getName();
    _builder.append(_name, "");
    _builder.append(".h\"");
    _builder.newLineIfNotEmpty();
    {
      EList<String> _imports = cu.getImports();
      for(final String imp : _imports) {
        _builder.append("#include \"");
        _builder.append(imp, "");
        _builder.append("\"");
        _builder.newLineIfNotEmpty();
      }
    }
    {
      // Members are written in list order, so definitions appear in the order the members were
      // added to the package.
      EList<Declaration> _member = cu.getMember();
      for(final Declaration m : _member) {
        CharSequence _definitionCode = this._generatorAssignment.definitionCode(m);
        _builder.append(_definitionCode, "");
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Unlike the implementation form, the header form does not include a header named after the
   * package.
   */
  public CharSequence compilationUnitHeaderCode(final com.syvilia.base.types.Package cu) {
    StringConcatenation _builder = new StringConcatenation();
    {
      EList<String> _imports = cu.getImports();
      for(final String imp : _imports) {
        _builder.append("#include \"");
        _builder.append(imp, "");
        _builder.append("\"");
        _builder.newLineIfNotEmpty();
      }
    }
    {
      EList<Declaration> _member = cu.getMember();
      for(final Declaration m : _member) {
        CharSequence _declarationCode = this._generatorAssignment.declarationCode(m);
        _builder.append(_declarationCode, "");
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
}
