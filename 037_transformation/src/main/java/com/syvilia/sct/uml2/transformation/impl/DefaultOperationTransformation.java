/*
 * Renders UML operations as statechart declarations of the form "operation name(params) :
 * returnType", one per line. It also records operations in the context under a scope derived from
 * their visibility. While parameters are rendered, their non-built-in types are registered through
 * the event transformation's type-registration logic, so operation signatures and event payloads
 * feed the same custom-type collection. Scope registration walks a Class's owned operations; any
 * other container is ignored.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.ICustomTypeTransformation;
import com.syvilia.sct.uml2.transformation.IOperationTransformation;
import com.syvilia.sct.uml2.transformation.TransformationContext;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.VisibilityKind;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
@Singleton
public class DefaultOperationTransformation implements IOperationTransformation {
  @Inject
  @Extension
  protected TransformationContext _transformationContext;
  
  /**
   * Used only for its custom-type registration, so parameter types follow the same built-in filter
   * as signal payload types.
   */
  @Inject
  @Extension
  protected DefaultEventTransformation _defaultEventTransformation;
  
  @Inject
  @Extension
  private StringExtension _stringExtension;
  
  @Inject
  @Extension
  protected ICustomTypeTransformation _iCustomTypeTransformation;
  
  /**
   * Separates entries with LINE_BREAK only between them, so an empty set yields an empty string
   * and there is no trailing break.
   */
  public String transformOperations(final Set<Operation> operations) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _hasElements = false;
      for(final Operation operation : operations) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(_stringExtension.LINE_BREAK, "");
        }
        CharSequence _transformOperation = this.transformOperation(operation);
        _builder.append(_transformOperation);
      }
    }
    return _builder.toString();
  }
  
  /**
   * Renders input parameters inside the parentheses and the return parameter after them. An
   * operation add(a : Integer) returning Boolean gives "operation add(a : …) : …", with each type
   * name passed through transformName. With no return parameter, nothing follows ")".
   */
  public CharSequence transformOperation(final Operation operation) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("operation ");
    String _name = operation.getName();
    _builder.append(_name);
    _builder.append("(");
    CharSequence _transformParameters = this.transformParameters(operation.getOwnedParameters(), ParameterDirectionKind.IN);
    _builder.append(_transformParameters);
    _builder.append(")");
    CharSequence _transformParameters_1 = this.transformParameters(operation.getOwnedParameters(), ParameterDirectionKind.RETURN);
    _builder.append(_transformParameters_1);
    return _builder;
  }
  
  /**
   * Compares the int value of each parameter's direction with the given constant, keeping matching
   * parameters in their owned order, comma-separated. If none match, the result is empty, which is
   * how a missing return type vanishes.
   */
  public CharSequence transformParameters(final List<Parameter> params, final int direction) {
    StringConcatenation _builder = new StringConcatenation();
    final Functions.Function1<Parameter, Boolean> _function = (Parameter p) -> {
      int _value = p.getDirection().getValue();
      return Boolean.valueOf((_value == direction));
    };
    final Iterable<Parameter> directionFilter = IterableExtensions.<Parameter>filter(params, _function);
    {
      boolean _hasElements = false;
      for(final Parameter param : directionFilter) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(", ", "");
        }
        CharSequence _transformParameter = this.transformParameter(param);
        _builder.append(_transformParameter);
      }
    }
    return _builder;
  }
  
  /**
   * A return parameter prints no name, so its text begins with " : ". A parameter without a type
   * prints "void" and registers nothing.
   */
  public CharSequence transformParameter(final Parameter param) {
    CharSequence _xblockexpression = null;
    {
      Type _type = param.getType();
      boolean _tripleNotEquals = (_type != null);
      if (_tripleNotEquals) {
        // Registration runs before rendering, and with the transformed type, so what is recorded
        // matches the type name written out.
        this._defaultEventTransformation.addCustomTypeToContext(this._iCustomTypeTransformation.transformType(param));
      }
      StringConcatenation _builder = new StringConcatenation();
      {
        int _value = param.getDirection().getValue();
        boolean _notEquals = (_value != ParameterDirectionKind.RETURN);
        if (_notEquals) {
          String _xifexpression = null;
          if (param!=null) {
            _xifexpression=param.getName();
          }
          _builder.append(_xifexpression);
        }
      }
      _builder.append(" : ");
      {
        Type _type_1 = param.getType();
        boolean _tripleEquals = (_type_1 == null);
        if (_tripleEquals) {
          _builder.append("void");
        } else {
          String _name_1 = this._iCustomTypeTransformation.transformType(param).getName();
          String _transformName = null;
          if (_name_1!=null) {
            _transformName=this._stringExtension.transformName(_name_1);
          }
          _builder.append(_transformName);
        }
      }
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  public void transformOperationsDeclarations(final EObject clazz) {
    this.transformClass(clazz);
  }
  
  /**
   * Non-Class containers contribute no operations.
   */
  protected Object _transformClass(final EObject clazz) {
    return null;
  }
  
  /**
   * Registers every owned operation in the context; declarations are not rendered here.
   */
  protected Object _transformClass(final Class clazz) {
    EList<Operation> _ownedOperations = clazz.getOwnedOperations();
    final Consumer<Operation> _function = (Operation it) -> {
      this.transform(it);
    };
    _ownedOperations.forEach(_function);
    return null;
  }
  
  /**
   * Public operations go to the "interface" scope; every other visibility, including none, goes to
   * "internal".
   */
  public void transform(final Operation op) {
    String scope = "internal";
    VisibilityKind _visibility = op.getVisibility();
    boolean _equals = Objects.equal(_visibility, VisibilityKind.PUBLIC_LITERAL);
    if (_equals) {
      scope = "interface";
    }
    this._transformationContext.addOperationToScope(op, scope);
  }
  
  /**
   * A null container throws IllegalArgumentException; any non-null object that is not a Class is
   * silently skipped.
   */
  public Object transformClass(final EObject clazz) {
    if (clazz instanceof Class) {
      return _transformClass((Class)clazz);
    } else if (clazz != null) {
      return _transformClass(clazz);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(clazz).toString());
    }
  }
}
