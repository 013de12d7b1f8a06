/*
 * Derives a nested class type for each named interface scope of a statechart and adds it to the
 * state machine class features. namedInterfaceClass reuses a feature traced to the scope or
 * creates a new type, cached per scope. namedInterfaceClasses does this once per execution flow.
 * scopeClass chooses between the nested type and the state machine class, and containsString looks
 * for non-constant string properties. The three caches are plain maps guarded by synchronized
 * blocks.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * As a Guice singleton within an injector, its caches are shared by every class that injects it.
 */
@Singleton
@SuppressWarnings("all")
public class NamedInterfaceClasses {
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected ITypeSystem _iTypeSystem;
  
  @Inject
  @Extension
  protected ShadowEventExtensions _shadowEventExtensions;
  
  @Inject
  @Extension
  protected StatechartAnnotations _statechartAnnotations;
  
  /**
   * Runs the setup only on the first call for a flow. Later calls return the same stored list
   * without adding the classes to the state machine class again. A flow with no named interface
   * scopes gives an empty list.
   */
  public List<ComplexType> namedInterfaceClasses(final ExecutionFlow flow) {
    final ArrayList<?> key = CollectionLiterals.<ExecutionFlow>newArrayList(flow);
    final ArrayList<ComplexType> classes;
    synchronized (namedInterfaceClassesCache) {
      if (namedInterfaceClassesCache.containsKey(key)) {
        return namedInterfaceClassesCache.get(key);
      }
      ArrayList<ComplexType> _newArrayList = new ArrayList<ComplexType>();
      classes = _newArrayList;
      namedInterfaceClassesCache.put(key, classes);
    }
    this.initNamedInterfaceClasses(classes, flow);
    return classes;
  }
  
  private final HashMap<ArrayList<?>, List<ComplexType>> namedInterfaceClassesCache = CollectionLiterals.<ArrayList<?>, List<ComplexType>>newHashMap();
  
  /**
   * Keeps only scopes that are named InterfaceScope instances. For each, in scope order, it
   * appends the class both to the state machine class features and to the result list.
   */
  private void initNamedInterfaceClasses(final ArrayList<ComplexType> classes, final ExecutionFlow flow) {
    Iterable<Scope> _scopes = flow.getScopes();
    Iterable<InterfaceScope> _filter = Iterables.<InterfaceScope>filter(_scopes, InterfaceScope.class);
    final Functions.Function1<InterfaceScope, Boolean> _function = (InterfaceScope scope) -> {
      return Boolean.valueOf(this._sExecExtensions.isNamedScope(scope));
    };
    final Consumer<InterfaceScope> _function_1 = (InterfaceScope scope) -> {
      final ComplexType nic = this.namedInterfaceClass(scope);
      EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
      _features.add(nic);
      classes.add(this.namedInterfaceClass(scope));
    };
    IterableExtensions.<InterfaceScope>filter(_filter, _function).forEach(_function_1);
  }
  
  /**
   * Gives null for any scope that is not a named InterfaceScope. Otherwise it returns, cast to
   * ComplexType, the first state machine class feature traced to the scope directly or through one
   * intermediate origin. If none matches, createNamedInterfaceClass makes a type without adding it
   * to the features.
   */
  public ComplexType namedInterfaceClass(final Scope scope) {
    if ((scope instanceof InterfaceScope)) {
      final boolean isNamedScope = this._sExecExtensions.isNamedScope(scope);
      if (isNamedScope) {
        final Functions.Function1<Declaration, Boolean> _function = (Declaration it) -> {
          // Example: a declaration whose origin is some element X, where X's own origin is the
          // scope, passes through the second clause.
          return Boolean.valueOf(((this._originTracing.origin(it) == scope) || (((this._originTracing.origin(it) != null) && (this._originTracing.origin(((EObject)this._originTracing.origin(it))) == scope)))));
        };
        boolean _exists = IterableExtensions.<Declaration>exists(this._statemachineClass.stateMachineClass(scope).getFeatures(), _function);
        if (_exists) {
          final Functions.Function1<Declaration, Boolean> _function_1 = (Declaration it) -> {
            return Boolean.valueOf(((this._originTracing.origin(it) == scope) || (((this._originTracing.origin(it) != null) && (this._originTracing.origin(((EObject)this._originTracing.origin(it))) == scope)))));
          };
          Iterable<Declaration> _filter = IterableExtensions.<Declaration>filter(this._statemachineClass.stateMachineClass(scope).getFeatures(), _function_1);
          final Declaration head = IterableExtensions.<Declaration>head(_filter);
          return ((ComplexType) head);
        } else {
          return this.createNamedInterfaceClass(((InterfaceScope) scope));
        }
      }
    }
    return null;
  }
  
  /**
   * Keeps one ComplexType per scope: the empty type is cached under the lock and named outside it,
   * so repeated calls return the same named instance.
   */
  protected ComplexType createNamedInterfaceClass(final InterfaceScope scope) {
    final ArrayList<?> key = CollectionLiterals.<InterfaceScope>newArrayList(scope);
    final ComplexType result;
    synchronized (createNamedInterfaceClassCache) {
      if (createNamedInterfaceClassCache.containsKey(key)) {
        return createNamedInterfaceClassCache.get(key);
      }
      ComplexType _createComplexType = this.tFactory.createComplexType();
      result = _createComplexType;
      createNamedInterfaceClassCache.put(key, result);
    }
    this.initCreateNamedInterfaceClass(result, scope);
    return result;
  }
  
  private final HashMap<ArrayList<?>, ComplexType> createNamedInterfaceClassCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Tags the type with the named-interface annotation and names it after the scope. A scope called
   * user becomes User, is passed through asEscapedIdentifier, and the result is capitalized once
   * more.
   */
  private void initCreateNamedInterfaceClass(final ComplexType it, final InterfaceScope scope) {
    this._typeBuilder._annotate(it, Statechart2TypeTransformation.NAMED_IFACE_CLASS);
    String _name = scope.getName();
    String _firstUpper = StringExtensions.toFirstUpper(_name);
    String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(_firstUpper);
    String _firstUpper_1 = StringExtensions.toFirstUpper(_asEscapedIdentifier);
    it.setName(_firstUpper_1);
  }
  
  protected boolean _containsString(final StatechartScope scope) {
    return this.containsString(scope.getMembers());
  }
  
  /**
   * True if the state machine class holds a matching property or any interface scope of the flow
   * does. Each interface scope goes back through the dispatcher.
   */
  protected boolean _containsString(final ExecutionFlow flow) {
    if ((this.containsString(this._statemachineClass.stateMachineClass(flow)) || IterableExtensions.exists(this._sExecExtensions.getInterfaceScopes(flow), (InterfaceScope scope) -> {
      return this.containsString(scope);
    }))) {
      return true;
    }
    return false;
  }
  
  protected boolean _containsString(final ComplexType type) {
    EList<Declaration> _features = type.getFeatures();
    return this.containsString(_features);
  }
  
  /**
   * The core test: only Property elements count, constants are skipped, and the type system must
   * report the property type as a string. An empty list gives false.
   */
  protected boolean _containsString(final EList<EObject> elements) {
    Iterable<Property> _filter = Iterables.<Property>filter(elements, Property.class);
    final Functions.Function1<Property, Boolean> _function = (Property it) -> {
      return Boolean.valueOf((!it.isConst()));
    };
    Iterable<Property> _filter_1 = IterableExtensions.<Property>filter(_filter, _function);
    final Functions.Function1<Property, Boolean> _function_1 = (Property p) -> {
      return Boolean.valueOf(this._iTypeSystem.isString(p.getType()));
    };
    return IterableExtensions.<Property>exists(_filter_1, _function_1);
  }
  
  /**
   * For a named scope the result is namedInterfaceClass, which is null if the scope is not an
   * InterfaceScope. Every other scope maps to the state machine class.
   */
  public ComplexType scopeClass(final Scope scope) {
    ComplexType result = null;
    final boolean isNamedScope = this._sExecExtensions.isNamedScope(scope);
    if (isNamedScope) {
      result = this.namedInterfaceClass(scope);
    } else {
      result = this._statemachineClass.stateMachineClass(scope);
    }
    return result;
  }
  
  /**
   * True when any one of three holds: the statechart is event driven and the scope has incoming
   * events, a variable of the scope needs shadow event mapping, or an outgoing event has a local
   * out event.
   */
  public boolean needsStatemachineReference(final Scope scope) {
    if (((this._statechartAnnotations.isEventDriven(this._sExecExtensions.statechart(scope)) && this._sExecExtensions.hasIncomingEvents(scope)) || 
      IterableExtensions.<VariableDefinition>exists(this._sExecExtensions.getVariableDefinitions(scope), (VariableDefinition it) -> {
        return this._shadowEventExtensions.needsShadowEventMapping(it);
      })) || 
      IterableExtensions.<EventDefinition>exists(this._sExecExtensions.getOutgoingEvents(scope), (EventDefinition e) -> {
        EventDefinition _localOutEvent = this._shadowEventExtensions.getLocalOutEvent(e);
        return (_localOutEvent != null);
      })) {
      return true;
    }
    return false;
  }
  
  /**
   * Tests ExecutionFlow, ComplexType, StatechartScope and EList in that order, so the first match
   * wins. Any other argument, null included, throws IllegalArgumentException.
   */
  @XbaseGenerated
  public boolean containsString(final Object expr) {
    if (expr instanceof ExecutionFlow) {
      return _containsString((ExecutionFlow)expr);
    } else if (expr instanceof ComplexType) {
      return _containsString((ComplexType)expr);
    } else if (expr instanceof StatechartScope) {
      return _containsString((StatechartScope)expr);
    } else if (expr instanceof EList) {
      return _containsString((EList<EObject>)expr);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(expr).toString());
    }
  }
}
