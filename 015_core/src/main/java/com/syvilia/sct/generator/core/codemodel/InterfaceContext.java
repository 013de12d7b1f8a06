/*
 * Builds, once per interface type, a private property named PARENT whose type is the state machine
 * class for that interface, and can add it to the type with a constructor that stores a parent
 * argument in it. defineParentForIface fills definedParentCache. parentForIface, parentFor and
 * needsParent only read that cache, so they give null or false for a type until
 * defineParentForIface has run for it, directly or through ifaceConstructor.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Helper to define operations and variables for interfaces
 */
@SuppressWarnings("all")
@Singleton
public class InterfaceContext {
  /**
   * Used as the property name, as the origin trace text and as the constructor parameter name, so
   * the generated assignment reads this.parent = parent.
   */
  public static String PARENT = "parent";
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected IVariableCode _iVariableCode;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected NamedInterfaceClasses _namedInterfaceClasses;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  /**
   * Under the cache lock this either returns the stored property or builds and stores a new one,
   * then finishes setup outside the lock. Later calls with an equal type get the same, already set
   * up instance rather than a second property.
   */
  public Property defineParentForIface(final ComplexType ifaceType) {
    final ArrayList<?> key = CollectionLiterals.<ComplexType>newArrayList(ifaceType);
    final Property variable;
    synchronized (definedParentCache) {
      if (definedParentCache.containsKey(key)) {
        return definedParentCache.get(key);
      }
      Property _newValue = this._typeBuilder._variable(InterfaceContext.PARENT, this._statemachineClass.stateMachineClass(ifaceType));
      variable = _newValue;
      definedParentCache.put(key, variable);
    }
    this.initDefineParentForIface(variable, ifaceType);
    return variable;
  }
  
  /**
   * Keys are one-element lists holding the interface type, so lookups match by the type's own
   * equals. This class only adds entries and never removes them.
   */
  private final HashMap<ArrayList<?>, Property> definedParentCache = CollectionLiterals.<ArrayList<?>, Property>newHashMap();
  
  /**
   * Marks the property as internally defined and traces its origin to the PARENT text. Its
   * declaration code comes lazily from the variable code pattern, and it is made private.
   */
  private void initDefineParentForIface(final Property it, final ComplexType ifaceType) {
    this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
    this._originTracing.traceOrigin(it, InterfaceContext.PARENT);
    Functions.Function0<CharSequence> _function = () -> {
      return this._iVariableCode.variableDeclarationCode(it);
    };
    this._generatorAssignment.generateDeclarationWith(it, _function);
    this._typeBuilder._private(it);
  }
  
  /**
   * Only reads the cache and gives null when no property was defined for this type. The
   * unmodifiable wrapper hashes and compares like the wrapped list, so it matches the stored key.
   */
  public Property parentForIface(final ComplexType ifaceType) {
    return this.definedParentCache.get(Collections.<ComplexType>unmodifiableList(CollectionLiterals.<ComplexType>newArrayList(ifaceType)));
  }
  
  /**
   * True exactly when parentFor would return a property. A declaration without a scope, or whose
   * scope has no named interface class, yields false.
   */
  public boolean needsParent(final TypedDeclaration e) {
    boolean result = false;
    Scope _scope = this._sExecExtensions.scope(e);
    ComplexType _namedInterfaceClass = null;
    if (_scope!=null) {
      _namedInterfaceClass=this._namedInterfaceClasses.namedInterfaceClass(_scope);
    }
    final ComplexType ifaceType = _namedInterfaceClass;
    Property _parentForIface = null;
    if (ifaceType!=null) {
      _parentForIface=this.parentForIface(ifaceType);
    }
    final Property parent = _parentForIface;
    boolean _xifexpression = false;
    if ((parent != null)) {
      _xifexpression = true;
    } else {
      _xifexpression = false;
    }
    result = _xifexpression;
    return result;
  }
  
  /**
   * Each step may give null (no scope, no named interface class, no parent defined yet), and any
   * null makes the result null.
   */
  public Property parentFor(final TypedDeclaration e) {
    Scope _scope = this._sExecExtensions.scope(e);
    ComplexType _namedInterfaceClass = null;
    if (_scope!=null) {
      _namedInterfaceClass=this._namedInterfaceClasses.namedInterfaceClass(_scope);
    }
    final ComplexType ifaceType = _namedInterfaceClass;
    Property _parentForIface = null;
    if (ifaceType!=null) {
      _parentForIface=this.parentForIface(ifaceType);
    }
    return _parentForIface;
  }
  
  /**
   * Adds the parent property and then a constructor operation to the interface type's features.
   * The constructor's PARENT parameter has the same state machine class type as the property. The
   * returned boolean comes from adding the constructor, not the property.
   */
  public boolean ifaceConstructor(final ComplexType ifaceType) {
    boolean result = false;
    final Property parent = this.defineParentForIface(ifaceType);
    EList<Declaration> _features = ifaceType.getFeatures();
    _features.add(parent);
    EList<Declaration> _features_1 = ifaceType.getFeatures();
    // The operation takes the interface type's own name, which makes it a constructor in the
    // generated class.
    result = _features_1.add(ObjectExtensions.<Operation>operator_doubleArrow(this._typeBuilder._op(ifaceType.getName()), (Operation it) -> {
      this._typeBuilder._public(it);
      final Parameter param = ObjectExtensions.<Parameter>operator_doubleArrow(this.tFactory.createParameter(), (Parameter it_1) -> {
        it_1.setName(InterfaceContext.PARENT);
        TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
        final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it_2) -> {
          it_2.setType(this._statemachineClass.stateMachineClass(ifaceType));
        };
        TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
        it_1.setTypeSpecifier(_doubleArrow);
      });
      EList<Parameter> _parameters = it.getParameters();
      _parameters.add(param);
      // Definition text built on request: for a type named Iface it gives the visibility name,
      // then Iface(, the parameter type, a space and parent, then ){, a line this.parent = parent;
      // and a closing brace.
      Functions.Function0<CharSequence> _function_1 = () -> {
        StringConcatenation _builder = new StringConcatenation();
        String _visibilityName = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it));
        _builder.append(_visibilityName);
        _builder.append(" ");
        String _name = it.getName();
        _builder.append(_name);
        _builder.append("(");
        Type _type = param.getType();
        _builder.append(_type);
        _builder.append(" ");
        String _name_1 = param.getName();
        _builder.append(_name_1);
        _builder.append("){");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("this.");
        String _name_2 = parent.getName();
        _builder.append(_name_2, "\t");
        _builder.append(" = ");
        String _name_3 = param.getName();
        _builder.append(_name_3, "\t");
        _builder.append(";");
        _builder.newLineIfNotEmpty();
        _builder.append("}");
        _builder.newLine();
        return _builder.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it, _function_1);
    }));
    return result;
  }
}
