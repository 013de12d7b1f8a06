/*
 * Builds one class model per named interface scope of an execution flow and attaches each to that
 * flow's state machine class. namedInterfaceClasses walks the flow's scopes and keeps the named
 * interface scopes. For each one it asks namedInterfaceClass for a type, which is built once per
 * scope and named from the scope's name. Both the per-flow list and the per-scope type are
 * memoized, so the state machine class gains these features only on the first call for a flow.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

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
  
  public List<ComplexType> namedInterfaceClasses(final ExecutionFlow flow) {
    // The key wraps the flow in a one-element list, so lookups depend on the flow's own equality;
    // a second call for the same flow returns the cached list without rebuilding it or re-adding
    // classes.
    final ArrayList<?> cacheKey = CollectionLiterals.newArrayList(flow);
    final ArrayList<ComplexType> result;
    synchronized (namedInterfaceClassesCache) {
      if (namedInterfaceClassesCache.containsKey(cacheKey)) {
        return namedInterfaceClassesCache.get(cacheKey);
      }
      result = CollectionLiterals.<ComplexType>newArrayList();
      // cached before initialization so re-entrant calls get the same instance
      namedInterfaceClassesCache.put(cacheKey, result);
    }
    // Filling runs outside the synchronized block, so a caller that re-enters during it receives
    // the list as filled so far.
    this.initNamedInterfaceClasses(result, flow);
    return result;
  }
  
  private final HashMap<ArrayList<?>, List<ComplexType>> namedInterfaceClassesCache = CollectionLiterals.<ArrayList<?>, List<ComplexType>>newHashMap();
  
  /**
   * Keeps only InterfaceScope instances that isNamedScope accepts, in scope order, so the returned
   * list and the added features follow the order of the flow's scopes.
   */
  private void initNamedInterfaceClasses(final ArrayList<ComplexType> it, final ExecutionFlow flow) {
    final Functions.Function1<InterfaceScope, Boolean> _function = new Functions.Function1<InterfaceScope, Boolean>() {
      @Override
      public Boolean apply(final InterfaceScope it) {
        return NamedInterfaceClasses.this._sExecExtensions.isNamedScope(it);
      }
    };
    final Consumer<InterfaceScope> _function_1 = new Consumer<InterfaceScope>() {
      @Override
      public void accept(final InterfaceScope scope) {
        // Because createNamedInterfaceClass caches by scope, this type and the one added to the
        // list below are the same object.
        final ComplexType nic = NamedInterfaceClasses.this.namedInterfaceClass(scope);
        // StatemachineClass caches its class per statechart, so every named interface class lands
        // in the one shared class.
        EList<Declaration> _features = NamedInterfaceClasses.this._statemachineClass.stateMachineClass(flow).getFeatures();
        _features.add(nic);
        it.add(NamedInterfaceClasses.this.namedInterfaceClass(scope));
      }
    };
    IterableExtensions.<InterfaceScope>filter(Iterables.<InterfaceScope>filter(flow.getScopes(), InterfaceScope.class), _function).forEach(_function_1);
  }
  
  /**
   * Returns null for any scope that is not a named interface scope, so callers passing arbitrary
   * scopes must handle null.
   */
  public ComplexType namedInterfaceClass(final Scope scope) {
    if ((scope instanceof InterfaceScope)) {
      boolean _isNamedScope = this._sExecExtensions.isNamedScope(scope);
      if (_isNamedScope) {
        return this.createNamedInterfaceClass(((InterfaceScope)scope));
      }
    }
    return null;
  }
  
  protected ComplexType createNamedInterfaceClass(final InterfaceScope scope) {
    // Keyed by scope, so each interface scope maps to exactly one type for the life of this
    // singleton.
    final ArrayList<?> cacheKey = CollectionLiterals.newArrayList(scope);
    final ComplexType result;
    synchronized (createNamedInterfaceClassCache) {
      if (createNamedInterfaceClassCache.containsKey(cacheKey)) {
        return createNamedInterfaceClassCache.get(cacheKey);
      }
      result = this.tFactory.createComplexType();
      createNamedInterfaceClassCache.put(cacheKey, result);
    }
    this.initCreateNamedInterfaceClass(result, scope);
    return result;
  }
  
  private final HashMap<ArrayList<?>, ComplexType> createNamedInterfaceClassCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  private void initCreateNamedInterfaceClass(final ComplexType it, final InterfaceScope scope) {
    // The name is capitalised, passed through the naming service's escaping, then capitalised
    // again in case escaping changed the first character; a scope named "user" enters escaping as
    // "User".
    String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(StringExtensions.toFirstUpper(scope.getName()));
    String _firstUpper = StringExtensions.toFirstUpper(_asEscapedIdentifier);
    it.setName(_firstUpper);
  }
}
