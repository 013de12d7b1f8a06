/*
 * Registers UML properties as statechart variables in the shared context and renders variable
 * declarations such as "var x : T = 1". A state machine's variables come from three sources: the
 * attributes of the Class that contains it, its own attributes, and the attributes of interfaces
 * nested in it. Each property's scope comes from its visibility, and an interface owner adds the
 * interface name. Property types that are neither built-in nor already known custom types are
 * recorded as context types.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.ICustomTypeTransformation;
import com.syvilia.sct.uml2.transformation.IPropertyTransformation;
import com.syvilia.sct.uml2.transformation.TransformationContext;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.VisibilityKind;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
@Singleton
public class DefaultPropertyTransformation implements IPropertyTransformation {
  @Inject
  private TransformationContext context;
  
  @Inject
  @Extension
  private StringExtension _stringExtension;
  
  @Inject
  @Extension
  protected ICustomTypeTransformation _iCustomTypeTransformation;
  
  /**
   * Registers in a fixed order: the containing Class's attributes first, then the machine's own,
   * then each nested interface's. Non-interface nested classifiers are skipped.
   */
  public void transformProperties(final StateMachine machine) {
    // If the machine's container is not a Class, this does nothing. A machine with no container
    // throws IllegalArgumentException from the dispatcher.
    this.transformClassProperties(machine.eContainer());
    EList<Property> _attributes = machine.getAttributes();
    final Consumer<Property> _function = (Property it) -> {
      this.transform(it);
    };
    _attributes.forEach(_function);
    Iterable<Interface> _filter = Iterables.<Interface>filter(machine.getNestedClassifiers(), Interface.class);
    final Consumer<Interface> _function_1 = (Interface it) -> {
      EList<Property> _attributes_1 = it.getAttributes();
      final Consumer<Property> _function_2 = (Property it_1) -> {
        this.transform(it_1);
      };
      _attributes_1.forEach(_function_2);
    };
    _filter.forEach(_function_1);
  }
  
  protected void _transformClassProperties(final Class clazz) {
    EList<Property> _ownedAttributes = clazz.getOwnedAttributes();
    final Consumer<Property> _function = (Property it) -> {
      this.transform(it);
    };
    _ownedAttributes.forEach(_function);
  }
  
  protected void _transformClassProperties(final EObject eobj) {
  }
  
  /**
   * Adds a property's type to the context only when the type exists, has a name, is not built-in
   * and is not already one of the custom types. The property is then added to its scope, whether
   * or not its type was added.
   */
  public void transform(final Property param) {
    String scope = "internal";
    boolean _and = false;
    boolean _and_1 = false;
    Type _type = param.getType();
    boolean _tripleNotEquals = (_type != null);
    if (!_tripleNotEquals) {
      _and_1 = false;
    } else {
      String _lowerCase = null;
      String _name = param.getType().getName();
      if (_name!=null) {
        _lowerCase=_name.toLowerCase();
      }
      // A null type name counts as built-in here, so unnamed types are never registered.
      boolean _contains = ((_lowerCase == null) || "boolean,integer,real,string,void".contains(_lowerCase));
      boolean _not = (!_contains);
      _and_1 = _not;
    }
    if (!_and_1) {
      _and = false;
    } else {
      String _lowerCase_1 = param.getType().getName().toLowerCase();
      // Uses the lowercased type name for the lookup, so the custom-type names must be lowercase
      // for a match.
      boolean _contains_1 = this._iCustomTypeTransformation.customTypes().contains(_lowerCase_1);
      boolean _not_1 = (!_contains_1);
      _and = _not_1;
    }
    if (_and) {
      this.context.addType(param.getType());
    }
    VisibilityKind _visibility = param.getVisibility();
    boolean _equals = Objects.equal(_visibility, VisibilityKind.PUBLIC_LITERAL);
    if (_equals) {
      scope = "interface";
    }
    // Properties owned by neither a state machine nor a Class are treated as interface attributes:
    // a public attribute of interface Sensor gets the scope "interface Sensor", a non-public one
    // "internal Sensor".
    if ((!((param.getOwner() instanceof StateMachine) || (param.getOwner() instanceof Class)))) {
      Element _owner = param.getOwner();
      final String interfaceName = ((Interface) _owner).getName();
      String _scope = scope;
      scope = (_scope + (" " + interfaceName));
      this.context.addVariableToScope(param, scope);
    } else {
      this.context.addVariableToScope(param, scope);
    }
  }
  
  /**
   * Puts LINE_BREAK between declarations only; an empty set yields "".
   */
  public String transformProperties(final Set<Property> properties) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _hasElements = false;
      for(final Property property : properties) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(this._stringExtension.LINE_BREAK, "");
        }
        CharSequence _transformProperty = this.transformProperty(property);
        _builder.append(_transformProperty);
      }
    }
    return _builder.toString();
  }
  
  /**
   * Writes the name, the transformed type name and, if there is a default value, its string form.
   * A property x with default "1" gives "var x : … = 1".
   */
  public CharSequence transformProperty(final Property property) {
    CharSequence _xblockexpression = null;
    {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("var ");
      String _name = property.getName();
      _builder.append(_name);
      _builder.append(" : ");
      String _name_1 = this._iCustomTypeTransformation.transformType(property).getName();
      String _transformName = null;
      if (_name_1!=null) {
        _transformName=this._stringExtension.transformName(_name_1);
      }
      _builder.append(_transformName);
      {
        ValueSpecification _defaultValue = property.getDefaultValue();
        boolean _tripleNotEquals = (_defaultValue != null);
        if (_tripleNotEquals) {
          _builder.append(" = ");
          // The text comes from getDefault rather than the value specification object, which is
          // only checked for presence.
          String _default = property.getDefault();
          _builder.append(_default);
        }
      }
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Null throws IllegalArgumentException; non-Class objects contribute nothing.
   */
  public void transformClassProperties(final EObject clazz) {
    if (clazz instanceof Class) {
      _transformClassProperties((Class)clazz);
      return;
    } else if (clazz != null) {
      _transformClassProperties(clazz);
      return;
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(clazz).toString());
    }
  }
}
