/*
 * Renders the SCXML <datamodel> block for a scoped element. generate gathers every
 * VariableDefinition among the variables of all the element's scopes and writes one <data> entry
 * for each, using the variable's fully qualified name as id. expr supplies each entry's initial
 * expression: the declared initial value translated by SCXMLExpressions, or else the default value
 * for the variable's type. When no scope holds a variable definition the result is empty, not an
 * empty <datamodel> element.
 */
package com.syvilia.sct.generator.scxml;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.ScopedElement;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class SCXMLDataModelGenerator {
  
  @Inject
  @Extension
  private IQualifiedNameProvider _iQualifiedNameProvider;
  
  @Inject
  @Extension
  private ITypeValueProvider _iTypeValueProvider;
  
  @Inject
  @Extension
  private SCXMLExpressions _sCXMLExpressions;
  
  /**
   * Scopes are flattened in order, so entries follow scope order and then declaration order within
   * each scope. Properties that are not VariableDefinitions are dropped by the type filter.
   */
  public CharSequence generate(final ScopedElement it) {
    StringConcatenation _builder = new StringConcatenation();
    final Functions.Function1<Scope, EList<Property>> _function = new Functions.Function1<Scope, EList<Property>>() {
      public EList<Property> apply(final Scope it) {
        return it.getVariables();
      }
    };
    // The count only decides whether the wrapper is written. The same filtered sequence is rebuilt
    // below for the loop, so both places must keep the same filter or the wrapper and its entries
    // could disagree.
    Iterable<VariableDefinition> _filter = Iterables.<VariableDefinition>filter(Iterables.<Property>concat(ListExtensions.<Scope, EList<Property>>map(it.getScopes(), _function)), VariableDefinition.class);
    int _size = ((Object[]) Conversions.unwrapArray(_filter, Object.class)).length;
    boolean _greaterThan = (_size > 0);
    if (_greaterThan) {
      _builder.append("<datamodel>");
      _builder.newLine();
      {
        final Functions.Function1<Scope, EList<Property>> _function_1 = new Functions.Function1<Scope, EList<Property>>() {
          public EList<Property> apply(final Scope it) {
            return it.getVariables();
          }
        };
        Iterable<VariableDefinition> _filter_1 = Iterables.<VariableDefinition>filter(Iterables.<Property>concat(ListExtensions.<Scope, EList<Property>>map(it.getScopes(), _function_1)), VariableDefinition.class);
        for(final VariableDefinition variable : _filter_1) {
          _builder.append("	");
          _builder.append("<data expr=\"");
          Object _expr = this.expr(variable);
          // Appending with the tab indentation keeps any line breaks inside the generated
          // expression aligned under the entry.
          _builder.append(_expr, "	");
          _builder.append("\" id=\"");
          String _string = this._iQualifiedNameProvider.getFullyQualifiedName(variable).toString();
          _builder.append(_string, "	");
          _builder.append("\" />");
          _builder.newLineIfNotEmpty();
        }
      }
      _builder.append("</datamodel>");
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Returns the expression text for a variable's data entry. A variable with initial value 5
   * yields "5"; one with no initial value gets whatever the type value provider returns as the
   * default for its type.
   */
  protected Object expr(final VariableDefinition it) {
    Object _xblockexpression = null;
    {
      Object _switchResult = null;
      Expression _initialValue = it.getInitialValue();
      boolean _tripleNotEquals = (_initialValue != null);
      if (_tripleNotEquals) {
        _switchResult = this._sCXMLExpressions.code(it.getInitialValue());
      } else {
        _switchResult = this._iTypeValueProvider.defaultValue(it.getType());
      }
      _xblockexpression = _switchResult;
    }
    return _xblockexpression;
  }
}
