/*
 * Converts a UML region into an sgraph Region and fills it with converted vertices and
 * transitions. transformRegion builds each Region at most once per source region: it creates the
 * empty Region and stores it in the cache under a lock, then fills it outside the lock.
 * initTransformRegion fills it in a fixed order: name, origin trace, vertices through the vertex
 * transformation, and finally the non-internal transitions through the transition transformation.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.uml2.transformation.IRegionTransformation;
import com.syvilia.sct.uml2.transformation.ITransitionTransformation;
import com.syvilia.sct.uml2.transformation.IVertexTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@Singleton
/** default implementation of {@link IRegionTransformation} */
@SuppressWarnings("all")
public class DefaultRegionTransformation implements IRegionTransformation {
  private final SGraphFactory factory = SGraphFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected IVertexTransformation _iVertexTransformation;
  
  @Inject
  @Extension
  protected ITransitionTransformation _iTransitionTransformation;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Override
  public Region transformRegion(final org.eclipse.uml2.uml.Region region) {
    // The key is a one-element list holding the region. ArrayList equality compares elements, so a
    // later call with the same region finds the same entry.
    ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(region);
    final ArrayList<?> cacheKey = _newArrayList;
    final Region _result;
    // The lock covers only the lookup and insertion. The Region is cached before it is
    // initialised, so a nested call for the same region during initialisation returns the partly
    // built Region instead of recursing. A concurrent caller can also receive it before it is
    // filled.
    synchronized (this.transformRegionCache) {
      boolean _containsKey = this.transformRegionCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.transformRegionCache.get(cacheKey);
      }
      Region _createRegion = this.factory.createRegion();
      _result = _createRegion;
      this.transformRegionCache.put(cacheKey, _result);
    }
    this.initTransformRegion(_result, region);
    return _result;
  }
  
  /**
   * No entry is ever removed here, so each converted Region stays reachable for as long as this
   * singleton lives.
   */
  private final HashMap<ArrayList<?>, Region> transformRegionCache = new HashMap<ArrayList<?>, Region>();
  
  private void initTransformRegion(final Region sgraphRegion, final org.eclipse.uml2.uml.Region region) {
    String _xifexpression = null;
    String _name = region.getName();
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_name);
    // Only an unnamed region directly owned by a StateMachine is named "main". An unnamed nested
    // region keeps its null or empty name.
    if (_isNullOrEmpty && region.eContainer() instanceof StateMachine) {
      _xifexpression = "main";
    } else {
      _xifexpression = region.getName();
    }
    sgraphRegion.setName(_xifexpression);
    this._originTracing.traceOrigin(sgraphRegion, region);
    final Consumer<org.eclipse.uml2.uml.Vertex> _function = (org.eclipse.uml2.uml.Vertex vertex) -> {
      EList<Vertex> _vertices = sgraphRegion.getVertices();
      final Vertex transformedVertex = this._iVertexTransformation.transformVertex(vertex);
      _vertices.add(transformedVertex);
    };
    // Subvertices are converted in source order and appended in that same order.
    region.getSubvertices().forEach(_function);
    final Function1<Transition, Boolean> _function_1 = (Transition transition) -> {
      boolean _isInternalTransition = this._iTransitionTransformation.isInternalTransition(transition);
      return Boolean.valueOf((!_isInternalTransition));
    };
    // Transitions whose kind is INTERNAL are excluded here. Every other transition of the region
    // is passed to transformTransition.
    Iterable<Transition> _filter = IterableExtensions.<Transition>filter(region.getTransitions(), _function_1);
    final Consumer<Transition> _function_2 = (Transition transition) -> {
      this._iTransitionTransformation.transformTransition(transition);
    };
    _filter.forEach(_function_2);
  }
}
