/*
 * Creates, once per statechart, the complex type that stands for the generated state machine
 * class, and finds that class again for any model element. Creation names the class and nests it
 * in packages built from the statechart's namespace. It then defines the state enumeration through
 * StateEnum and marks the class with the annotation that isStatemachineClass checks. StateEnum
 * adds its enumeration to this class, so the two builders call each other; each caches its new
 * object before initializing it, which lets the inner call return the outer instance. The EObject
 * overload of stateMachineClass walks from an element through containers and origin traces until
 * it reaches a statechart or an annotated class.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.SexecElementMapping;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Defines the statemachine class each generated statemachine implementation 
 * will have.
 * 
 * The statemachine class contains all features and functions of the 
 * statemachine.
 */
@Singleton
@SuppressWarnings("all")
public class StatemachineClass {
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected SexecElementMapping _sexecElementMapping;
  
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  /**
   * Annotation type name placed on every class built here; isStatemachineClass tests for it.
   */
  public final static String STATEMACHINE_CLASS_TYPE = "__statemachine_class_type__";
  
  /**
   * One class per statechart, keyed by a one-element list holding the statechart.
   */
  private final HashMap<ArrayList<?>, ComplexType> stateMachineClassCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Dispatches on the runtime type: complex types are checked for the annotation, any other object
   * gives false, and null throws IllegalArgumentException.
   */
  @XbaseGenerated
  public boolean isStatemachineClass(final EObject it) {
    if (it instanceof ComplexType) {
      return this._isStatemachineClass((ComplexType)it);
    } else if (it != null) {
      return this._isStatemachineClass(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * True only if the type carries the state machine class annotation, which initStateMachineClass
   * adds after defining the state enum.
   */
  protected boolean _isStatemachineClass(final ComplexType it) {
    final Annotation annotationOfType = it.getAnnotationOfType(StatemachineClass.STATEMACHINE_CLASS_TYPE);
    if (annotationOfType != null) {
      return true;
    }
    return false;
  }
  
  protected boolean _isStatemachineClass(final EObject it) {
    return false;
  }
  
  /**
   * Maps the flow to its statechart and returns that statechart's cached class.
   */
  public ComplexType stateMachineClass(final ExecutionFlow flow) {
    Statechart _statechart = this._sExecExtensions.statechart(flow);
    return this.stateMachineClass(_statechart);
  }
  
  /**
   * Returns null for null input and goes straight to the cache for a statechart. Otherwise it
   * takes the nearest ComplexType container and returns it if it is annotated. If that container
   * is an execution flow, it uses the flow's statechart instead. Failing both, it tries the
   * element's origin and then repeats the search from the element's container. A walk that reaches
   * the root without a match returns null.
   */
  public ComplexType stateMachineClass(final EObject it) {
    ComplexType _xblockexpression = null;
    {
      ComplexType result = null;
      if ((it == null)) {
        return null;
      }
      if ((it instanceof Statechart)) {
        return this.stateMachineClass(((Statechart)it));
      }
      final ComplexType foundContainer = (ComplexType) this._sExecExtensions.eContainerOfType(it, ComplexType.class);
      ComplexType _xifexpression = null;
      if (((foundContainer != null) && this.isStatemachineClass(foundContainer))) {
        _xifexpression = foundContainer;
      } else {
        ComplexType _xifexpression_1 = null;
        // The cast selects the ExecutionFlow overload, which goes through the flow's statechart
        // instead of continuing this container walk.
        if ((foundContainer instanceof ExecutionFlow)) {
          _xifexpression_1 = this.stateMachineClass(((ExecutionFlow)foundContainer));
        } else {
          ComplexType _xifexpression_2 = null;
          Object _origin = this._originTracing.origin(it);
          // An element traced back to a statechart uses that statechart's class directly.
          if ((_origin instanceof Statechart)) {
            Object _origin_1 = this._originTracing.origin(it);
            _xifexpression_2 = this.stateMachineClass(((Statechart) _origin_1));
          } else {
            _xifexpression_2 = this.stateMachineClass(((EObject) it.eContainer()));
          }
          _xifexpression_1 = _xifexpression_2;
        }
        _xifexpression = _xifexpression_1;
      }
      result = _xifexpression;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Returns the cached class or creates it. The new, empty class is cached inside the lock and
   * initialized after it, so the call back from StateEnum.defineStateEnum during initialization
   * returns this same instance.
   */
  public ComplexType stateMachineClass(final Statechart sc) {
    ComplexType _xblockexpression = null;
    {
      ArrayList<?> _newArrayList = CollectionLiterals.newArrayList(sc);
      final ArrayList<?> cacheKey = _newArrayList;
      ComplexType _xifexpression = null;
      synchronized (this.stateMachineClassCache) {
        boolean _containsKey = this.stateMachineClassCache.containsKey(cacheKey);
        if (_containsKey) {
          return this.stateMachineClassCache.get(cacheKey);
        }
        ComplexType _createComplexType = this.tFactory.createComplexType();
        _xifexpression = _createComplexType;
        this.stateMachineClassCache.put(cacheKey, _xifexpression);
      }
      ComplexType result = _xifexpression;
      _xblockexpression = this.initStateMachineClass(result, sc);
    }
    return _xblockexpression;
  }
  
  /**
   * Order of initialization: name and package first, then the state enumeration, then the
   * annotation. Because the annotation comes last, isStatemachineClass is still false for this
   * class while the enumeration is being defined.
   */
  private ComplexType initStateMachineClass(final ComplexType e, final Statechart sc) {
    ComplexType _xblockexpression = null;
    {
      final Procedures.Procedure1<ComplexType> _function = (ComplexType it) -> {
        it.setName(this.stateMachineClassName(sc));
        // one package per namespace segment, each nested in the previous one
        final Functions.Function1<String, com.syvilia.base.types.Package> _function_1 = (String ns) -> {
          com.syvilia.base.types.Package _createPackage = this.tFactory.createPackage();
          final Procedures.Procedure1<com.syvilia.base.types.Package> _function_2 = (com.syvilia.base.types.Package it_1) -> {
            it_1.setName(ns);
          };
          return ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(_createPackage, _function_2);
        };
        // Reduce nests each package into the previous one and returns the last, innermost one. For
        // a namespace a.b/c it builds package a containing b containing c and yields c; an empty
        // namespace makes reduce return null.
        final Functions.Function2<com.syvilia.base.types.Package, com.syvilia.base.types.Package, com.syvilia.base.types.Package> _function_2 = (com.syvilia.base.types.Package p1, com.syvilia.base.types.Package p2) -> {
          EList<Declaration> _member = p1.getMember();
          _member.add(p2);
          return p2;
        };
        final com.syvilia.base.types.Package pkg = IterableExtensions.<com.syvilia.base.types.Package>reduce(IterableExtensions.<String, com.syvilia.base.types.Package>map(this.getStatechartNamespace(sc), _function_1), _function_2);
        // With no namespace segments the class is left outside any package.
        if (pkg!=null) {
          EList<Declaration> _member = pkg.getMember();
          _member.add(it);
        }
      };
      ComplexType _doubleArrow = ObjectExtensions.<ComplexType>operator_doubleArrow(e, _function);
      // If the enumeration does not exist yet, StateEnum creates it and adds it to this class's
      // features, reaching this class through the cache.
      this._stateEnum.defineStateEnum(sc);
      this._typeBuilder._annotate(e, StatemachineClass.STATEMACHINE_CLASS_TYPE);
      _xblockexpression = _doubleArrow;
    }
    return _xblockexpression;
  }
  
  /**
   * Upper-cases the first letter of the identifier derived from the statechart name, so an
   * identifier traffic becomes Traffic.
   */
  protected String stateMachineClassName(final Statechart it) {
    return StringExtensions.toFirstUpper(this._iNamingService.asIdentifier(it.getName()));
  }
  
  /**
   * Returns the namespace split into package segments; a null statechart and a null or empty
   * namespace both give an empty list.
   */
  protected Iterable<String> getStatechartNamespace(final Statechart it) {
    Iterable<String> _xblockexpression = null;
    {
      Iterable<String> result = null;
      if ((it == null)) {
        return CollectionLiterals.<String>emptyList();
      }
      final String ns = it.getNamespace();
      if (((ns == null) || Objects.equals(ns, ""))) {
        return CollectionLiterals.<String>emptyList();
      }
      final Functions.Function1<String, Boolean> _function = (String part) -> {
        boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(part);
        return Boolean.valueOf((!_isNullOrEmpty));
      };
      // Splits on dots and slashes and drops empty segments, so org..demo/ gives org and demo.
      Iterable<String> _filter = IterableExtensions.<String>filter(Arrays.<String>asList(it.getNamespace().split("\\.|/")), _function);
      result = _filter;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
}
