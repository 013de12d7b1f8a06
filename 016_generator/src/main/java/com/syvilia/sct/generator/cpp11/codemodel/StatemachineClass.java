/*
 * Creates, caches and places the class model that represents a statechart. Both entry points end
 * at the Statechart overload, which builds the class once per chart and returns the same object
 * afterwards, so other definers can keep adding features to it. Initialization names the class
 * from the chart's module and nests it inside a chain of packages built from the chart's namespace
 * segments.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.SexecElementMapping;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Creates the statemachine class representing a Statechart.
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
  protected CppNaming _cppNaming;
  
  /**
   * Creates the state machine class for this execution flow.
   */
  public ComplexType stateMachineClass(final ExecutionFlow flow) {
    // Resolving to the statechart means every flow of the same chart shares one class.
    Statechart _statechart = this._sExecExtensions.statechart(flow);
    return this.stateMachineClass(_statechart);
  }
  
  public ComplexType stateMachineClass(final Statechart sc) {
    // The one-element list key makes the lookup depend on the chart's own equality.
    final ArrayList<?> cacheKey = CollectionLiterals.newArrayList(sc);
    final ComplexType result;
    synchronized (stateMachineClassCache) {
      if (stateMachineClassCache.containsKey(cacheKey)) {
        return stateMachineClassCache.get(cacheKey);
      }
      result = this.tFactory.createComplexType();
      // cached before initialization so re-entrant calls get the same instance
      stateMachineClassCache.put(cacheKey, result);
    }
    // Naming and namespace placement run after the class is already in the cache, and outside the
    // lock.
    this.initStateMachineClass(result, sc);
    return result;
  }
  
  private final HashMap<ArrayList<?>, ComplexType> stateMachineClassCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Each segment of statechartNamespace becomes a package, and reduce nests each package inside
   * the one before it, returning the innermost. For segments a, b, c the result is a containing b
   * containing c, and the class is added to c.
   */
  private void initStateMachineClass(final ComplexType it, final Statechart sc) {
    final Procedures.Procedure1<ComplexType> _function = new Procedures.Procedure1<ComplexType>() {
      @Override
      public void apply(final ComplexType it) {
        String _stateMachineClassName = StatemachineClass.this.stateMachineClassName(sc);
        it.setName(_stateMachineClassName);
        final Functions.Function1<String, com.syvilia.base.types.Package> _function = new Functions.Function1<String, com.syvilia.base.types.Package>() {
          @Override
          public com.syvilia.base.types.Package apply(final String ns) {
            com.syvilia.base.types.Package _createPackage = StatemachineClass.this.tFactory.createPackage();
            final Procedures.Procedure1<com.syvilia.base.types.Package> _function = new Procedures.Procedure1<com.syvilia.base.types.Package>() {
              @Override
              public void apply(final com.syvilia.base.types.Package it) {
                it.setName(ns);
              }
            };
            return ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(_createPackage, _function);
          }
        };
        final Functions.Function2<com.syvilia.base.types.Package, com.syvilia.base.types.Package, com.syvilia.base.types.Package> _function_1 = new Functions.Function2<com.syvilia.base.types.Package, com.syvilia.base.types.Package, com.syvilia.base.types.Package>() {
          @Override
          public com.syvilia.base.types.Package apply(final com.syvilia.base.types.Package p1, final com.syvilia.base.types.Package p2) {
            EList<Declaration> _member = p1.getMember();
            _member.add(p2);
            // Returning p2 makes the next segment nest into the newest package rather than the
            // first one.
            return p2;
          }
        };
        com.syvilia.base.types.Package _reduce = IterableExtensions.<com.syvilia.base.types.Package>reduce(ListExtensions.<String, com.syvilia.base.types.Package>map(StatemachineClass.this._cppNaming.statechartNamespace(sc), _function), _function_1);
        // reduce yields null for an empty namespace list, in which case the class is placed in no
        // package; with one segment, that single package holds the class.
        if (_reduce!=null) {
          EList<Declaration> _member = _reduce.getMember();
          _member.add(it);
        }
      }
    };
    ObjectExtensions.<ComplexType>operator_doubleArrow(it, _function);
  }
  
  /**
   * The module name from CppNaming is turned into an identifier by the naming service and
   * capitalised; toFirstUpper leaves an already capitalised name unchanged.
   */
  protected String stateMachineClassName(final Statechart it) {
    String _module = this._cppNaming.module(it);
    String _asIdentifier = this._iNamingService.asIdentifier(_module);
    return StringExtensions.toFirstUpper(_asIdentifier);
  }
}
