/*
 * Converts UML transitions into sgraph Transitions whose triggers, guard, entry or exit direction
 * and effect are stored as one specification string. transformTransition caches one Transition per
 * source transition, inserting it before initTransformTransition fills it in. The endpoints are
 * then set from vertices redirected by transformTarget and transformSource. The string helpers are
 * public, and transformInternalSpecification reuses them to join several transitions into one
 * line-separated text. isInternalTransition decides which transitions count as internal.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.uml2.transformation.IActionTransformation;
import com.syvilia.sct.uml2.transformation.ITransitionTransformation;
import com.syvilia.sct.uml2.transformation.ITriggerTransformation;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.TransitionKind;
import org.eclipse.uml2.uml.Trigger;
import org.eclipse.uml2.uml.Vertex;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;

@Singleton
/** default implementation of {@link ITransitionTransformation} */
@SuppressWarnings("all")
public class DefaultTransitionTransformation implements ITransitionTransformation {
  private final SGraphFactory factory = SGraphFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected StringExtension _stringExtension;
  
  /**
   * The concrete vertex transformation is injected because, besides transformVertex, its isEntry,
   * isExit, isNamedEntry and isNamedExit checks are used below.
   */
  @Inject
  @Extension
  protected DefaultVertexTransformation _defaultVertexTransformation;
  
  @Inject
  @Extension
  protected IActionTransformation _iActionTransformation;
  
  @Inject
  @Extension
  protected ITriggerTransformation _iTriggerTransformation;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Override
  public Transition transformTransition(final org.eclipse.uml2.uml.Transition transition) {
    // The key is a single-element list. The Transition is cached before initialisation, so
    // repeated or nested requests return the same object.
    ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(transition);
    final ArrayList<?> cacheKey = _newArrayList;
    final Transition _result;
    synchronized (this.transformTransitionCache) {
      boolean _containsKey = this.transformTransitionCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.transformTransitionCache.get(cacheKey);
      }
      Transition _createTransition = this.factory.createTransition();
      _result = _createTransition;
      this.transformTransitionCache.put(cacheKey, _result);
    }
    this.initTransformTransition(_result, transition);
    return _result;
  }
  
  private final HashMap<ArrayList<?>, Transition> transformTransitionCache = new HashMap<ArrayList<?>, Transition>();
  
  private void initTransformTransition(final Transition sgraphTransition, final org.eclipse.uml2.uml.Transition transition) {
    this._originTracing.traceOrigin(sgraphTransition, transition);
    // The specification text is passed through makeNullIfEmpty before it is stored.
    String _transformSpecification = this.transformSpecification(transition);
    String _makeNullIfEmpty = this._stringExtension.makeNullIfEmpty(_transformSpecification);
    sgraphTransition.setSpecification(_makeNullIfEmpty);
    org.eclipse.uml2.uml.Vertex _transformTarget = this.transformTarget(transition);
    // The target is converted before the source, and each endpoint is first redirected away from
    // entry or exit points.
    final com.syvilia.sct.model.sgraph.Vertex targetVertex = this._defaultVertexTransformation.transformVertex(_transformTarget);
    sgraphTransition.setTarget(targetVertex);
    org.eclipse.uml2.uml.Vertex _transformSource = this.transformSource(transition);
    final com.syvilia.sct.model.sgraph.Vertex sourceVertex = this._defaultVertexTransformation.transformVertex(_transformSource);
    sgraphTransition.setSource(sourceVertex);
  }
  
  public String transformSpecification(final org.eclipse.uml2.uml.Transition transition) {
    // The text is built as trigger and guard text, then direction text, then effect text, with no
    // separators added between the parts here.
    StringConcatenation _builder = new StringConcatenation();
    String _transformTriggers = this.transformTriggers(transition);
    _builder.append(_transformTriggers);
    CharSequence _transformTargetDirection = this.transformTargetDirection(transition);
    _builder.append(_transformTargetDirection);
    String _xblockexpression = null;
    {
      String _xifexpression = null;
      Behavior _effect = transition.getEffect();
      boolean _tripleNotEquals = (_effect != null);
      // The action transformation is consulted only when an effect exists.
      if (_tripleNotEquals) {
        Behavior _effect_1 = transition.getEffect();
        String _transformAction = this._iActionTransformation.transformAction(_effect_1);
        _xifexpression = _transformAction;
      }
      _builder.append(_xifexpression);
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  public String transformTriggers(final org.eclipse.uml2.uml.Transition transition) {
    StringConcatenation _builder = new StringConcatenation();
    List<Trigger> _triggers = transition.getTriggers();
    // Trigger text comes first. Guard text is appended right after it, and only when a guard is
    // present.
    String _transformTriggers = this._iTriggerTransformation.transformTriggers(_triggers);
    _builder.append(_transformTriggers);
    {
      Constraint _guard = transition.getGuard();
      boolean _tripleNotEquals = (_guard != null);
      if (_tripleNotEquals) {
        Constraint _guard_1 = transition.getGuard();
        String _transformGuard = this._iTriggerTransformation.transformGuard(_guard_1);
        _builder.append(_transformGuard);
      }
    }
    return _builder.toString();
  }
  
  public Vertex transformTarget(final org.eclipse.uml2.uml.Transition transition) {
    // A transition targeting an entry point is redirected to the state that owns the entry point's
    // container region.
    boolean _isEntry = this._defaultVertexTransformation.isEntry(transition.getTarget());
    if (_isEntry) {
      return transition.getTarget().getContainer().getState();
    } else {
      return transition.getTarget();
    }
  }
  
  public Vertex transformSource(final org.eclipse.uml2.uml.Transition transition) {
    // Symmetrically, a transition leaving an exit point is redirected to the state that owns the
    // exit point's container region.
    boolean _isExit = this._defaultVertexTransformation.isExit(transition.getSource());
    if (_isExit) {
      return transition.getSource().getContainer().getState();
    } else {
      return transition.getSource();
    }
  }
  
  public CharSequence transformTargetDirection(final org.eclipse.uml2.uml.Transition transition) {
    StringConcatenation _builder = new StringConcatenation();
    {
      // A named entry target takes precedence over a named exit source, so at most one of the two
      // forms is produced. For example, target "fromLeft" gives " # > fromLeft", and source "done"
      // gives " # done > ".
      boolean _isNamedEntry = this._defaultVertexTransformation.isNamedEntry(transition.getTarget());
      if (_isNamedEntry) {
        _builder.append(" # > ");
        String _name = transition.getTarget().getName();
        _builder.append(_name);
      } else {
        boolean _isNamedExit = this._defaultVertexTransformation.isNamedExit(transition.getSource());
        if (_isNamedExit) {
          _builder.append(" # ");
          String _name_1 = transition.getSource().getName();
          _builder.append(_name_1);
          _builder.append(" > ");
        }
      }
    }
    return _builder;
  }
  
  @Override
  public String transformInternalSpecification(final List<org.eclipse.uml2.uml.Transition> transitions) {
    // Each transition's specification is separated by LINE_BREAK from the one before it. An empty
    // list yields "".
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _hasElements = false;
      for(final org.eclipse.uml2.uml.Transition t : transitions) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(this._stringExtension.LINE_BREAK, "");
        }
        String _transformSpecification = this.transformSpecification(t);
        _builder.append(_transformSpecification);
      }
    }
    return _builder.toString();
  }
  
  @Override
  public boolean isInternalTransition(final org.eclipse.uml2.uml.Transition t) {
    TransitionKind _kind = t.getKind();
    // Objects.equal tolerates a null kind, which simply counts as not internal.
    return Objects.equal(_kind, TransitionKind.INTERNAL_LITERAL);
  }
}
