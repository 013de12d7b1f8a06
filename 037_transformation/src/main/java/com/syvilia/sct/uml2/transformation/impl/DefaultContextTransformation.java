/*
 * Writes the scopes collected in the shared TransformationContext into a statechart's
 * specification text and builds a types package from the collected types. For each scope, the
 * injected property, operation, event and action transformations render its members under a
 * "name:" header. Callers need to fill the context through the other transformations before
 * calling writeScope or writePackage, since both read only what has already been collected;
 * clearScope then empties the context for the next run.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.uml2.transformation.IActionTransformation;
import com.syvilia.sct.uml2.transformation.IContextTransformation;
import com.syvilia.sct.uml2.transformation.IEventTransformation;
import com.syvilia.sct.uml2.transformation.IOperationTransformation;
import com.syvilia.sct.uml2.transformation.IPropertyTransformation;
import com.syvilia.sct.uml2.transformation.ITypeTransformation;
import com.syvilia.sct.uml2.transformation.TransformationContext;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
@Singleton
public class DefaultContextTransformation implements IContextTransformation {
  @Inject
  @Extension
  private IEventTransformation _iEventTransformation;
  
  @Inject
  @Extension
  private IPropertyTransformation _iPropertyTransformation;
  
  @Inject
  @Extension
  private ITypeTransformation _iTypeTransformation;
  
  @Inject
  @Extension
  private IOperationTransformation _iOperationTransformation;
  
  @Inject
  @Extension
  private IActionTransformation _iActionTransformation;
  
  @Inject
  @Extension
  private StringExtension _stringExtension;
  
  @Inject
  @Extension
  private TransformationContext context;
  
  /**
   * Scopes appear in order of first creation, each starting on a new line because
   * newLineIfNotEmpty breaks only after a line with text; with no scopes, the builder is still
   * empty when it reaches makeNullIfEmpty.
   */
  public void writeScope(final Statechart sc) {
    final Set<TransformationContext.ScopeContainer> scopes = this.context.getAllScopes();
    StringConcatenation _builder = new StringConcatenation();
    {
      for(final TransformationContext.ScopeContainer s : scopes) {
        _builder.newLineIfNotEmpty();
        CharSequence _transformScope = this.transformScope(s);
        _builder.append(_transformScope);
      }
    }
    String _makeNullIfEmpty = this._stringExtension.makeNullIfEmpty(_builder);
    sc.setSpecification(_makeNullIfEmpty);
  }
  
  /**
   * Also empties the shared types set through each scope's clearScope, so a later writePackage
   * returns null; if no scope was ever created, the types survive.
   */
  public void clearScope() {
    this.context.clearScope();
  }
  
  /**
   * Output is "name:" followed by properties, operations, events and actions in that fixed order,
   * each on new lines. newLineIfNotEmpty skips the break when the current line is empty, so a
   * section that adds no text leaves no blank line; scope "interface" starts with "interface:".
   */
  public CharSequence transformScope(final TransformationContext.ScopeContainer container) {
    StringConcatenation _builder = new StringConcatenation();
    String _name = container.getName();
    _builder.append(_name, "");
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    String _transformProperties = this._iPropertyTransformation.transformProperties(container.getProperties());
    _builder.append(_transformProperties, "");
    _builder.newLineIfNotEmpty();
    String _transformOperations = this._iOperationTransformation.transformOperations(container.getOperations());
    _builder.append(_transformOperations, "");
    _builder.newLineIfNotEmpty();
    String _transformEventsDeclaration = this._iEventTransformation.transformEventsDeclaration(container.getEvents());
    _builder.append(_transformEventsDeclaration, "");
    _builder.newLineIfNotEmpty();
    String _transformActionsDeclaration = this._iActionTransformation.transformActionsDeclaration(container.getActions());
    _builder.append(_transformActionsDeclaration, "");
    return _builder;
  }
  
  /**
   * Returns null when no types were collected; otherwise defineTypes receives the live shared set.
   */
  public com.syvilia.base.types.Package writePackage() {
    com.syvilia.base.types.Package result = null;
    boolean _isEmpty = this.context.getTypes().isEmpty();
    boolean _not = (!_isEmpty);
    if (_not) {
      com.syvilia.base.types.Package _defineTypes = this._iTypeTransformation.defineTypes(this.context.getTypes());
      result = _defineTypes;
    }
    return result;
  }
}
