package com.syvilia.sct.generator.cpp11.codepattern;

import com.google.inject.Inject;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.base.types.AnnotatableElement;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * A code pattern for a Doxygen style C/C++ comment built from the documentation of an element.
 * 
 */
@SuppressWarnings("all")
public class DoxygenComment {
  @Inject
  @Extension
  protected Documentation _documentation;
  
  public CharSequence codeComment(final AnnotatableElement it) {
    StringConcatenation _builder = new StringConcatenation();
    // The documentation is looked up twice, once for this test and once for the output.
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(this._documentation.documentation(it));
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      _builder.append("/*! ");
      String _documentation = this._documentation.documentation(it);
      _builder.append(_documentation, "");
      _builder.append(" */");
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
}
