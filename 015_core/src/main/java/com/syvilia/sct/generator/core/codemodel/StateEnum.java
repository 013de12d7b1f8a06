/*
 * Builds, once per statechart, the public enumeration named State that lists the statechart's
 * states for generated code, and finds it again later. The enumeration is copied from the state
 * enum type that Statechart2TypeTransformation produces: each non-deprecated enumerator is copied,
 * the no-state entry is renamed NO_STATE, and every copy is origin-traced to its source.
 * defineStateEnum and StatemachineClass.stateMachineClass call each other while building. Both
 * caches store their new object before initializing it, so the inner call gets the outer instance.
 * The lookup methods find the enumeration by name among the class features and map execution
 * states back to enumerators through the origin chain.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.DeprecatedAnnotations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.SubmachineReferenceExpression;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Defines the enumeration type for state identification.
 * 
 * The generator uses this to generate a component to identify states. 
 */
@Singleton
@SuppressWarnings("all")
public class StateEnum {
  /**
   * Name given to the enumerator that replaces the transformation's no-state entry;
   * noStateEnumerator searches for this exact name.
   */
  public final static String NO_STATE = "NO_STATE";
  
  /**
   * Name of the generated enumeration; the stateEnum lookups match features by this name, so both
   * the definition and the lookups depend on it.
   */
  public final static String STATE_ENUM_NAME = "State";
  
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected IEnumCode _iEnumCode;
  
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected DeprecatedAnnotations _deprecatedAnnotations;
  
  /**
   * One entry per statechart, keyed by a one-element list holding it; the value is the single
   * enumeration built for that statechart.
   */
  private final HashMap<ArrayList<?>, EnumerationType> defineStateEnumCache = CollectionLiterals.<ArrayList<?>, EnumerationType>newHashMap();
  
  /**
   * Returns the cached enumeration for sc or creates it. The new, still empty enumeration is put
   * into the cache inside the lock and initialized only after the lock is released. So when
   * StatemachineClass.initStateMachineClass calls back into this method during initialization, it
   * finds this instance instead of starting a second build.
   */
  public EnumerationType defineStateEnum(final Statechart sc) {
    EnumerationType _xblockexpression = null;
    {
      ArrayList<?> _newArrayList = CollectionLiterals.newArrayList(sc);
      final ArrayList<?> cacheKey = _newArrayList;
      EnumerationType _xifexpression = null;
      synchronized (this.defineStateEnumCache) {
        boolean _containsKey = this.defineStateEnumCache.containsKey(cacheKey);
        if (_containsKey) {
          return this.defineStateEnumCache.get(cacheKey);
        }
        EnumerationType _createEnumerationType = this.tFactory.createEnumerationType();
        _xifexpression = _createEnumerationType;
        this.defineStateEnumCache.put(cacheKey, _xifexpression);
      }
      EnumerationType result = _xifexpression;
      this.initDefineStateEnum(result, sc);
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  private void initDefineStateEnum(final EnumerationType e, final Statechart sc) {
    {
      this._statechart2TypeTransformation.createTypeDescription(sc);
      // The type description is created first; stateEnumType then returns the state enum type
      // whose enumerators are copied below.
      final EnumerationType slangStateEnum = this._statechart2TypeTransformation.stateEnumType(sc);
      this._documentation.documentation(e, "Enumeration of all states.");
      this._typeBuilder._public(e);
      e.setName(StateEnum.STATE_ENUM_NAME);
      // Keeps only enumerators not marked deprecated, so deprecated states get no entry in the
      // generated enumeration.
      final Functions.Function1<Enumerator, Boolean> _function = (Enumerator it) -> {
        boolean _isDeprecated = this._deprecatedAnnotations.isDeprecated(it);
        return Boolean.valueOf((!_isDeprecated));
      };
      final Consumer<Enumerator> _function_1 = (Enumerator en) -> {
        EList<Enumerator> _enumerator = e.getEnumerator();
        Enumerator _createEnumerator = this.tFactory.createEnumerator();
        final Procedures.Procedure1<Enumerator> _function_2 = (Enumerator it) -> {
          String ifName = null;
          // The transformation's no-state entry is renamed to NO_STATE; every other enumerator
          // keeps its name. For example, a source enumerator whose name equals noStateName()
          // becomes NO_STATE, while one named Idle stays Idle.
          final String noStateName = this._statechart2TypeTransformation.noStateName();
          String _name = en.getName();
          final boolean equals = Objects.equals(noStateName, _name);
          if (equals) {
            ifName = StateEnum.NO_STATE;
          } else {
            ifName = en.getName();
          }
          it.setName(ifName);
          // The enumerator lookups below rely on this trace: they follow origin twice, from this
          // copy to the source enumerator and from there to the state.
          this._originTracing.traceOrigin(it, en);
        };
        Enumerator _doubleArrow = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function_2);
        _enumerator.add(_doubleArrow);
      };
      IterableExtensions.<Enumerator>filter(slangStateEnum.getEnumerator(), _function).forEach(_function_1);
      final Functions.Function0<CharSequence> _function_2 = () -> {
        return this._iEnumCode.enumerationCode(e);
      };
      // The lambda is passed rather than its result, so enumerationCode runs only when the
      // generator asks for the declaration's code.
      this._generatorAssignment.generateDeclarationWith(e, _function_2);
      // Adding the enumeration to the class features is what lets the stateEnum lookups find it.
      // If the class is being created in this same call chain, stateMachineClass returns the
      // cached instance.
      EList<Declaration> _features = this._statemachineClass.stateMachineClass(sc).getFeatures();
      _features.add(e);
      this._originTracing.traceOrigin(e, slangStateEnum);
    }
  }
  
  /**
   * Resolves the statechart that owns flow and returns the same cached enumeration as the
   * single-argument overload.
   */
  public EnumerationType defineStateEnum(final ExecutionFlow flow, final ComplexType container) {
    return this.defineStateEnum(this._sExecExtensions.statechart(flow));
  }
  
  /**
   * Returns the first EnumerationType feature named State in the class of the flow's statechart,
   * or null if there is none. On a first call, getting the class creates it, and creating it
   * defines the enumeration, so the lookup still finds one.
   */
  public EnumerationType stateEnum(final ExecutionFlow it) {
    final Functions.Function1<EnumerationType, Boolean> _function = (EnumerationType t) -> {
      String _name = t.getName();
      return Boolean.valueOf(Objects.equals(_name, StateEnum.STATE_ENUM_NAME));
    };
    return IterableExtensions.<EnumerationType>head(IterableExtensions.<EnumerationType>filter(Iterables.<EnumerationType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), EnumerationType.class), _function));
  }
  
  /**
   * Same lookup, starting from the statechart itself.
   */
  public EnumerationType stateEnum(final Statechart it) {
    final Functions.Function1<EnumerationType, Boolean> _function = (EnumerationType t) -> {
      String _name = t.getName();
      return Boolean.valueOf(Objects.equals(_name, StateEnum.STATE_ENUM_NAME));
    };
    return IterableExtensions.<EnumerationType>head(IterableExtensions.<EnumerationType>filter(Iterables.<EnumerationType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), EnumerationType.class), _function));
  }
  
  /**
   * Same lookup for a type. Here the class is resolved through the EObject overload of
   * stateMachineClass, which walks up containers or origins.
   */
  public EnumerationType stateEnum(final ComplexType it) {
    final Functions.Function1<EnumerationType, Boolean> _function = (EnumerationType t) -> {
      String _name = t.getName();
      return Boolean.valueOf(Objects.equals(_name, StateEnum.STATE_ENUM_NAME));
    };
    return IterableExtensions.<EnumerationType>head(IterableExtensions.<EnumerationType>filter(Iterables.<EnumerationType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), EnumerationType.class), _function));
  }
  
  /**
   * Returns the first enumerator named NO_STATE, or null if the enumeration has none, for example
   * when no source enumerator matched noStateName().
   */
  public Enumerator noStateEnumerator(final Statechart it) {
    final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
      String _name = e.getName();
      return Boolean.valueOf(Objects.equals(_name, StateEnum.NO_STATE));
    };
    return IterableExtensions.<Enumerator>findFirst(this.stateEnum(it).getEnumerator(), _function);
  }
  
  /**
   * Resolves the statechart of the flow first.
   */
  public Enumerator noStateEnumerator(final ExecutionFlow it) {
    return this.noStateEnumerator(this._sExecExtensions.statechart(it));
  }
  
  /**
   * Chooses the lookup by the kind of element the execution state was built from: regular states
   * and submachine references each have an overload. Any other source, including null, yields
   * null.
   */
  public Enumerator enumerator(final ExecutionState it) {
    Enumerator _xblockexpression = null;
    {
      Enumerator result = null;
      final EObject source = it.getSourceElement();
      Enumerator _xifexpression = null;
      if ((source instanceof RegularState)) {
        _xifexpression = this.enumerator(((RegularState)source));
      } else {
        Enumerator _xifexpression_1 = null;
        if ((source instanceof SubmachineReferenceExpression)) {
          _xifexpression_1 = this.enumerator(((SubmachineReferenceExpression)source));
        }
        _xifexpression = _xifexpression_1;
      }
      result = _xifexpression;
      return result;
    }
  }
  
  public Enumerator enumerator(final RegularState it) {
    // the enumerator traces back to the slang enumerator, which traces back to the state
    final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
      // Identity comparison: the state must be the exact object at the end of the two-step origin
      // chain. The first match is returned, or null if none.
      return Boolean.valueOf((this._originTracing.origin((EObject) this._originTracing.origin(e)) == it));
    };
    return IterableExtensions.<Enumerator>findFirst(this.stateEnum(this._sExecExtensions.statechart(it)).getEnumerator(), _function);
  }
  
  public Enumerator enumerator(final SubmachineReferenceExpression it) {
    final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
      // Same two-step origin match for a submachine reference expression, searched in the
      // enumeration of the statechart that contains it.
      return Boolean.valueOf((this._originTracing.origin((EObject) this._originTracing.origin(e)) == it));
    };
    return IterableExtensions.<Enumerator>findFirst(this.stateEnum(this._sExecExtensions.statechart(it)).getEnumerator(), _function);
  }
}
