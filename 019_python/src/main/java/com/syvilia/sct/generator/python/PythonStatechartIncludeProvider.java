package com.syvilia.sct.generator.python;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

/** 
 * Provides functions to resolve and define all {@code IMPORTS} for a statemachine implementation.
 */
@SuppressWarnings("all")
public class PythonStatechartIncludeProvider extends PythonIncludeProvider {
  @Inject
  @Extension
  private StatechartUtil statechartUtil;
  
  @Inject
  @Extension
  private Naming naming;
  
  @Inject
  @Extension
  private GenmodelEntries genmodelEntries;
  
  @Inject
  @Extension
  private StringHelper stringHelper;
  
  /** 
   * Returns all import references which are needed by that execution flow as a iterable of string.
   */
  @Override
  public Iterable<String> getImports(final ExecutionFlow flow, final GeneratorEntry entry) {
    // A set, because a statechart found through both a feature call and a typed declaration would
    // otherwise give the same import line twice. Iteration order is unspecified.
    final HashSet<String> imports = Sets.<String>newHashSet();
    final Iterable<Statechart> neededStatecharts = this.getImportedStmStateUsage(flow);
    for (final Statechart neededStatechart : neededStatecharts) {
      {
        // Builds one line per needed statechart, shaped as "from <base package>.<class name>
        // import <statemachine name>".
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("from ");
        String _dot = this.stringHelper.dot(this.genmodelEntries.getBasePackage(entry, neededStatechart), 
          this.naming.statemachineClassName(neededStatechart));
        _builder.append(_dot);
        _builder.append(" import ");
        String _statemachineName = this.naming.statemachineName(neededStatechart);
        _builder.append(_statemachineName);
        imports.add(_builder.toString());
      }
    }
    return imports;
  }
  
  /** 
   * Collects all <i>Statechart</i> objects, which has to be imported for at least one declared MultiStatemachine variable.
   * This collection include statecharts, which are used as MultiStatemachine into multi statemachine variables and also
   * referenced statecharts for type aliases of this multi statemachines.
   */
  protected Iterable<Statechart> getImportedStmStateUsage(final ExecutionFlow flow) {
    Iterable<Statechart> _xblockexpression = null;
    {
      // A feature call counts only when its feature is an enumeration type that is a multi
      // statemachine, or one of its enumerators (a state as in "ValveStates.main_region_Open").
      // Its origin statechart is what gets imported.
      final Set<Statechart> neededStatechartsFromFc = IteratorExtensions.<Statechart>toSet(IteratorExtensions.<FeatureCall, Statechart>map(IteratorExtensions.<FeatureCall>filter(Iterators.<FeatureCall>filter(flow.eAllContents(), FeatureCall.class), ((Functions.Function1<FeatureCall, Boolean>) (FeatureCall fc) -> {
        return ((EcoreUtil2.getContainerOfType(fc.getFeature(), EnumerationType.class) != null) && this.statechartUtil.isMultiSM(fc.getFeature()));
      })), ((Functions.Function1<FeatureCall, Statechart>) (FeatureCall fc_1) -> {
        return this.statechartUtil.getOriginStatechart(EcoreUtil2.getContainerOfType(fc_1.getFeature(), EnumerationType.class));
      })));
      final Set<Statechart> neededStatechartsFromTypedDecl = IteratorExtensions.<Statechart>toSet(IteratorExtensions.<TypedDeclaration, Statechart>map(IteratorExtensions.<TypedDeclaration>filter(this.typedDeclWithTypeAlias(flow), ((Functions.Function1<TypedDeclaration, Boolean>) (TypedDeclaration decl) -> {
        return ((decl.getType() instanceof EnumerationType) && this.statechartUtil.isMultiSM(decl.getType()));
      })), ((Functions.Function1<TypedDeclaration, Statechart>) (TypedDeclaration decl_1) -> {
        return this.statechartUtil.getOriginStatechart(decl_1.getType());
      })));
      // The concatenation is a lazy view and may hold the same statechart from both sets.
      // getImports removes such duplicates.
      _xblockexpression = Iterables.<Statechart>concat(neededStatechartsFromFc, neededStatechartsFromTypedDecl);
    }
    return _xblockexpression;
  }
  
  /** 
   * Collect all <i>TypedDeclaration</i> objects which refer to a <i>TypeAlias</i> and hands them and all
   * <i>TypedDeclaration</i> in these object over.
   */
  protected Iterator<TypedDeclaration> typedDeclWithTypeAlias(final ExecutionFlow flow) {
    // This yields every typed declaration in the flow, whatever its type, not only those referring
    // to an alias.
    final Iterator<TypedDeclaration> filtered = Iterators.<TypedDeclaration>filter(flow.eAllContents(), TypedDeclaration.class);
    // A second eAllContents traversal is needed because an iterator can be read only once, and the
    // concatenation consumes both.
    final Iterator<TypedDeclaration> mapped = IteratorExtensions.<TypedDeclaration, TypedDeclaration>map(IteratorExtensions.<TypedDeclaration>filter(Iterators.<TypedDeclaration>filter(flow.eAllContents(), TypedDeclaration.class), ((Functions.Function1<TypedDeclaration, Boolean>) (TypedDeclaration decl) -> {
      Type _type = decl.getType();
      return (_type instanceof TypeAlias);
    })), ((Functions.Function1<TypedDeclaration, TypedDeclaration>) (TypedDeclaration decl_1) -> {
      Type _type = decl_1.getType();
      return ((TypedDeclaration) _type);
    }));
    // Both parts are lazy, so the model is walked only when the caller consumes the result.
    return Iterators.<TypedDeclaration>concat(filtered, mapped);
  }
}
