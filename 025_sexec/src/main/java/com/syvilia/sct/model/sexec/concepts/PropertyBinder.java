/*
 * Turns the bind calls written inside an execution flow's on-init hook into generated "binder"
 * members that keep a target expression assigned from a source expression. A shared complex type
 * `Binder` (a function-typed `lambda` plus an `update` operation) is created once and placed in
 * the `sc.binding` package. `defineFeatures` runs the steps in a fixed order. First it creates one
 * binder part per two-argument bind call and records its target and sources as meta features.
 * Later steps read those parts back and wire `update` calls to cross-chart observers, local change
 * notifications, state updates and init. Finally each bind call is replaced by an initial
 * `update`.
 */
package com.syvilia.sct.model.sexec.concepts;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.model.bindings.BindingsTypeLibrary;
import com.garvolio.create.base.model.bindings.PropertyChangedNotification;
import com.garvolio.create.base.model.bindings.ReactiveModel;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.ThisExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.ClassificationAnnotations;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SexecTypeSemantics;
import com.syvilia.sct.model.sexec.transformation.SexecElementMapping;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Injected as a single shared instance, so the create caches and the per-flow bind-call cache
 * below live for the whole injector and are guarded by `synchronized` blocks.
 */
@Singleton
@SuppressWarnings("all")
public class PropertyBinder {
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected BindingsTypeLibrary _bindingsTypeLibrary;
  
  /**
   * The on-init hook is both where bind calls are found and where subscriptions are added;
   * `appliesBinder` requires it to exist.
   */
  @Inject
  @Extension
  protected OnInitHook _onInitHook;
  
  @Inject
  @Extension
  protected OnUpdateStateHook _onUpdateStateHook;
  
  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;
  
  @Inject
  @Extension
  protected SexecElementMapping _sexecElementMapping;
  
  @Inject
  @Extension
  protected ReactiveModel _reactiveModel;
  
  @Inject
  @Extension
  protected SexecOutProperty _sexecOutProperty;
  
  @Inject
  @Extension
  protected PropertyChangedNotification _propertyChangedNotification;
  
  @Inject
  @Extension
  protected TypeAnnotations _typeAnnotations;
  
  @Inject
  @Extension
  protected ClassificationAnnotations _classificationAnnotations;
  
  @Inject
  @Extension
  protected SexecTypeSemantics _sexecTypeSemantics;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  /**
   * Xtend-style create method: the key is an empty list, so every call on this instance returns
   * the same `Binder` type, which lets `isBinderType` and `binderTypeUpdate` compare against one
   * object.
   */
  public ComplexType binderType() {
    final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList();
    final ComplexType _result;
    synchronized (_createCache_binderType) {
      if (_createCache_binderType.containsKey(_cacheKey)) {
        return _createCache_binderType.get(_cacheKey);
      }
      ComplexType _complexType = _typeBuilder._complexType();
      _result = _complexType;
      // The new object is cached before `_init_binderType` runs and outside the lock, so a
      // re-entrant call during initialisation gets the same, possibly still empty, instance
      // instead of creating a second one.
      _createCache_binderType.put(_cacheKey, _result);
    }
    _init_binderType(_result);
    return _result;
  }
  
  private final HashMap<ArrayList<?>,ComplexType> _createCache_binderType = CollectionLiterals.newHashMap();
  
  /**
   * Fills the shared type: reference-type annotation, a `lambda` variable of function type, and an
   * `update` operation. It then attaches the type to the `binding` package, which in turn is
   * attached to `sc` on its first creation.
   */
  private void _init_binderType(final ComplexType it) {
    it.setName("Binder");
    _typeAnnotations.annotateAsReferenceType(it);
    // The same `lambda` property object is referenced from the `update` body, so the generated
    // code reads the binder's own field.
    final Property lambda = this._typeBuilder._variable("lambda", this._typeBuilder._function());
    EList<Declaration> _features = it.getFeatures();
    _features.add(lambda);
    EList<Declaration> _features_1 = it.getFeatures();
    Operation _op = this._typeBuilder._op("update", this._typeBuilder._void());
    // update() invokes the stored lambda if it is set
    final Procedure1<Operation> _function = (Operation it_1) -> {
      this._typeBuilder._body(it_1, this._expressionBuilder._block(this._expressionBuilder._then(this._expressionBuilder._if(this._expressionBuilder._notEquals(this._expressionBuilder._ref(lambda), this._expressionBuilder._null())), this._expressionBuilder._call(this._expressionBuilder._ref(lambda), this._typeBuilder._function_apply()))));
    };
    Operation _doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_op, _function);
    _features_1.add(_doubleArrow);
    EList<Declaration> _member = this.bindingPackage().getMember();
    _member.add(it);
  }
  
  /**
   * Cached like `binderType`; on first creation the `binding` package adds itself as a member of
   * the `sc` package.
   */
  protected com.syvilia.base.types.Package bindingPackage() {
    final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList();
    final com.syvilia.base.types.Package _result;
    synchronized (_createCache_bindingPackage) {
      if (_createCache_bindingPackage.containsKey(_cacheKey)) {
        return _createCache_bindingPackage.get(_cacheKey);
      }
      com.syvilia.base.types.Package _package = this._typeBuilder._package("binding");
      _result = _package;
      _createCache_bindingPackage.put(_cacheKey, _result);
    }
    _init_bindingPackage(_result);
    return _result;
  }
  
  private final HashMap<ArrayList<?>,com.syvilia.base.types.Package> _createCache_bindingPackage = CollectionLiterals.newHashMap();
  
  private void _init_bindingPackage(final com.syvilia.base.types.Package it) {
    EList<Declaration> _member = this.scPackage().getMember();
    _member.add(it);
  }
  
  /**
   * Root package of the binder type, created once; its init step does nothing further.
   */
  protected com.syvilia.base.types.Package scPackage() {
    final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList();
    final com.syvilia.base.types.Package _result;
    synchronized (_createCache_scPackage) {
      if (_createCache_scPackage.containsKey(_cacheKey)) {
        return _createCache_scPackage.get(_cacheKey);
      }
      com.syvilia.base.types.Package _package = this._typeBuilder._package("sc");
      _result = _package;
      _createCache_scPackage.put(_cacheKey, _result);
    }
    _init_scPackage(_result);
    return _result;
  }
  
  private final HashMap<ArrayList<?>,com.syvilia.base.types.Package> _createCache_scPackage = CollectionLiterals.newHashMap();
  
  private void _init_scPackage(final com.syvilia.base.types.Package it) {
  }
  
  /**
   * Looks up the `update` operation by name among the `Binder` type's operations; it is used to
   * build each `_binder_N.update()` call below.
   */
  public Operation binderTypeUpdate() {
    final Function1<Operation, Boolean> _function = (Operation it) -> {
      String _name = it.getName();
      return Objects.equals("update", _name);
    };
    return IterableExtensions.<Operation>findFirst(Iterables.<Operation>filter(this.binderType().getFeatures(), Operation.class), _function);
  }
  
  /**
   * `EcoreUtil.equals` compares structurally, so a copied type specifier that refers to the same
   * `Binder` type also matches.
   */
  public boolean isBinderType(final Type type) {
    return EcoreUtil.equals(this.binderType(), type);
  }
  
  /**
   * The order matters. Each later step reads the binder parts created by `defineBinderInstances`.
   * `defineOninitUpdates` runs last because it removes the bind calls from the init hook,
   * replacing them with update calls. The method is `synchronized` because this singleton mutates
   * shared caches and the flow.
   */
  public synchronized void defineFeatures(final ExecutionFlow it) {
    boolean _appliesBinder = this.appliesBinder(it);
    if (_appliesBinder) {
      this.defineBinderInstances(it);
      this.defineBindingObserver(it);
      this.defineLocalBindingUpdates(it);
      this.defineOnUpdateStateUpdates(it);
      this.defineOninitUpdates(it);
    }
  }
  
  /**
   * The null check comes first so that `binderCalls`, which dereferences the on-init hook's
   * implementation, is only reached when a hook exists.
   */
  public boolean appliesBinder(final ExecutionFlow it) {
    return (!(this._onInitHook.onInitHook(it) == null)) && (!this.binderCalls(it).isEmpty());
  }
  
  /**
   * For each bind call with exactly two arguments (target, value expression), adds a protected
   * synthetic part `_binder_<index>` of the `Binder` type to the flow. The index is the call's
   * position in `binderCalls`, so skipped calls leave gaps in the numbering.
   */
  protected void defineBinderInstances(final ExecutionFlow it) {
    final Procedure2<ArgumentExpression, Integer> _function = (ArgumentExpression bc, Integer index) -> {
      int _size = bc.getArguments().size();
      boolean _equals = (_size == 2);
      if (_equals) {
        // The arguments are copied rather than moved because an EMF object can have only one
        // container, and the originals stay inside the init hook until `defineOninitUpdates`
        // replaces them.
        final Expression target = this.<Expression>copy(bc.getArguments().get(0).getValue());
        final Expression expression = this.<Expression>copy(bc.getArguments().get(1).getValue());
        final ArrayList<Expression> sources = new ArrayList<Expression>();
        List<? extends Expression> _xifexpression = null;
        EObject _featureOrReference = this._expressionExtensions.featureOrReference(expression);
        // If the whole value expression refers to a property, that expression is the single
        // source. Otherwise every property-referencing `ArgumentExpression` inside it becomes a
        // source. Those whose direct container is itself an `ArgumentExpression` are skipped, and
        // each kept one is copied.
        if ((_featureOrReference instanceof Property)) {
          _xifexpression = Collections.<Expression>unmodifiableList(CollectionLiterals.<Expression>newArrayList(expression));
        } else {
          final Function1<ArgumentExpression, Boolean> _function_1 = (ArgumentExpression it_1) -> {
            return (!(it_1.eContainer() instanceof ArgumentExpression)) && (this._expressionExtensions.featureOrReference(it_1) instanceof Property);
          };
          final Function1<ArgumentExpression, ArgumentExpression> _function_2 = (ArgumentExpression it_1) -> {
            return this.<ArgumentExpression>copy(it_1);
          };
          _xifexpression = ListExtensions.<ArgumentExpression, ArgumentExpression>map(IteratorExtensions.<ArgumentExpression>toList(IteratorExtensions.<ArgumentExpression>filter(Iterators.<ArgumentExpression>filter(expression.eAllContents(), ArgumentExpression.class), _function_1)), _function_2);
        }
        sources.addAll(_xifexpression);
        // Expressions that depend on more than plain properties (active-state checks or
        // non-property references) cannot be observed per variable. A `this` source is added for
        // them, and `defineOnUpdateStateUpdates` later turns it into an update on every state
        // update.
        boolean _requiresNonPropertyBinding = this.requiresNonPropertyBinding(expression);
        if (_requiresNonPropertyBinding) {
          // a 'this' source marks the binder for updates on every state update
          ThisExpression _this = this._expressionBuilder._this();
          sources.add(_this);
        }
        final Parameter[] _array = new Parameter[] {  };
        // The binder's lambda takes no parameters; its body is `target = expression`, wrapped by
        // `guardExpression` in null checks for reference-typed steps of the target path. Fresh
        // copies are used again because `target` and `expression` themselves are placed in the
        // meta features and the sources list.
        final LambdaExpression lambda = this._expressionBuilder._lambda(this._expressionBuilder._block(this.guardExpression(target, this._expressionBuilder._assign(this.<Expression>copy(target), this.<Expression>copy(expression)))), _array);
        EList<Declaration> _features = it.getFeatures();
        Part _part = this._typeBuilder._part(("_binder_" + index), this.binderType());
        final Procedure1<Part> _function_3 = (Part it_1) -> {
          this._typeBuilder._protected(it_1);
          this._typeBuilder._synthetic(it_1);
          // The part is initialised with the lambda, so at runtime `update()` executes the
          // assignment whenever the lambda is set.
          it_1.setInitialValue(this._expressionBuilder._initialization(Collections.<Expression>unmodifiableList(CollectionLiterals.<Expression>newArrayList(lambda))));
          EList<Declaration> _metaFeatures = it_1.getMetaFeatures();
          // The `target` and `sources` meta features are marked as having no instance;
          // `binderTarget` and `binderSources` read them back by name during code construction.
          Property _variable = this._typeBuilder._variable("target", this._typeBuilder._any(), target);
          final Procedure1<Property> _function_4 = (Property it_2) -> {
            this._typeBuilder._no_instance(it_2);
          };
          Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_variable, _function_4);
          _metaFeatures.add(_doubleArrow);
          EList<Declaration> _metaFeatures_1 = it_1.getMetaFeatures();
          Property _variable_1 = this._typeBuilder._variable("sources", 
            this._typeBuilder._typeSpecifier(this._typeBuilder._array(), this._typeBuilder._typeSpecifier(this._typeBuilder._any())), 
            this._expressionBuilder._initialization(sources));
          final Procedure1<Property> _function_5 = (Property it_2) -> {
            this._typeBuilder._no_instance(it_2);
          };
          Property _doubleArrow_1 = ObjectExtensions.<Property>operator_doubleArrow(_variable_1, _function_5);
          _metaFeatures_1.add(_doubleArrow_1);
        };
        Part _doubleArrow = ObjectExtensions.<Part>operator_doubleArrow(_part, _function_3);
        _features.add(_doubleArrow);
      }
    };
    IterableExtensions.<ArgumentExpression>forEach(this.binderCalls(it), _function);
  }
  
  /**
   * Fallback for non-expression objects: they never force a state-update binding.
   */
  protected boolean _requiresNonPropertyBinding(final EObject it) {
    return false;
  }
  
  /**
   * A plain expression needs the fallback binding if any descendant does. The expression itself is
   * not tested here, only its contents.
   */
  protected boolean _requiresNonPropertyBinding(final Expression it) {
    final Function1<EObject, Boolean> _function = (EObject child) -> {
      return this.requiresNonPropertyBinding(child);
    };
    return IteratorExtensions.<EObject>exists(it.eAllContents(), _function);
  }
  
  /**
   * Active-state references change with the state configuration rather than with a variable, so
   * they always need the state-update binding.
   */
  protected boolean _requiresNonPropertyBinding(final ActiveStateReferenceExpression it) {
    return true;
  }
  
  /**
   * An outermost reference whose target is not a property, such as an operation, cannot be
   * observed as a variable. Nested owner references are left to their enclosing expression.
   */
  protected boolean _requiresNonPropertyBinding(final ArgumentExpression it) {
    return ((!(it.eContainer() instanceof ArgumentExpression)) && (!(this._expressionExtensions.featureOrReference(it) instanceof Property)));
  }
  
  /**
   * Targets that are neither element references nor feature calls get no null guard.
   */
  protected Expression _guardExpression(final Expression it, final Expression guarded) {
    return guarded;
  }
  
  /**
   * Wraps `guarded` in `if (ref != null) { guarded }` only when the referenced declaration's type
   * is a reference type; value-typed references pass through unchanged.
   */
  protected Expression _guardExpression(final ElementReferenceExpression it, final Expression guarded) {
    Expression _xifexpression = null;
    TypedDeclaration _typedDeclaration = this.typedDeclaration(it.getReference());
    Type _type = null;
    if (_typedDeclaration!=null) {
      _type=_typedDeclaration.getType();
    }
    boolean _isReferenceType = this._sexecTypeSemantics.isReferenceType(_type);
    if (_isReferenceType) {
      _xifexpression = this._expressionBuilder._then(this._expressionBuilder._if(
        this._expressionBuilder._notEquals(this.<Expression>copy(it), this._expressionBuilder._null())), 
        this._expressionBuilder._block(guarded));
    } else {
      _xifexpression = guarded;
    }
    return _xifexpression;
  }
  
  /**
   * Guards the feature first and then recurses into the owner, so the outermost check is on the
   * root of the chain. For `a.b.c` where `a` and `b` are reference types and `c` is an int, `c`
   * adds nothing. `a.b` then gives `if (a.b != null) {…}`, and `a` wraps that in `if (a != null)
   * {…}`.
   */
  protected Expression _guardExpression(final FeatureCall it, final Expression guarded) {
    Expression _xifexpression = null;
    Expression _owner = it.getOwner();
    Expression _xifexpression_1 = null;
    TypedDeclaration _typedDeclaration = this.typedDeclaration(it.getFeature());
    Type _type = null;
    if (_typedDeclaration!=null) {
      _type=_typedDeclaration.getType();
    }
    boolean _isReferenceType = this._sexecTypeSemantics.isReferenceType(_type);
    if (_isReferenceType) {
      _xifexpression_1 = this._expressionBuilder._then(this._expressionBuilder._if(
        this._expressionBuilder._notEquals(this.<FeatureCall>copy(it), this._expressionBuilder._null())), 
        this._expressionBuilder._block(guarded));
    } else {
      _xifexpression_1 = guarded;
    }
    _xifexpression = this.guardExpression(_owner, _xifexpression_1);
    return _xifexpression;
  }
  
  /**
   * Narrows to `TypedDeclaration` or yields null, so non-typed features or references are passed
   * on as a null type.
   */
  public TypedDeclaration typedDeclaration(final EObject it) {
    if ((it instanceof TypedDeclaration)) {
      return ((TypedDeclaration)it);
    }
    return null;
  }
  
  /**
   * Binder instances are found again by type among the flow's property features, in feature order.
   * `defineOninitUpdates` depends on that order matching the order of the bind calls.
   */
  protected List<Property> binderInstances(final ExecutionFlow it) {
    final Function1<Property, Boolean> _function = (Property property) -> {
      return this.isBinderType(property.getType());
    };
    return IterableExtensions.<Property>toList(IterableExtensions.<Property>filter(Iterables.<Property>filter(it.getFeatures(), Property.class), _function));
  }
  
  /**
   * Returns the initial value of the `target` meta feature written by `defineBinderInstances`.
   */
  protected Expression binderTarget(final Property it) {
    final Function1<Property, Boolean> _function = (Property property) -> {
      String _name = property.getName();
      return Objects.equals("target", _name);
    };
    return IterableExtensions.<Property>findFirst(Iterables.<Property>filter(it.getMetaFeatures(), Property.class), _function).getInitialValue();
  }
  
  /**
   * Reads the `sources` meta feature and unpacks its initialisation list through `asList`. An
   * array initialisation yields its argument values; any other expression yields a one-element
   * list.
   */
  protected List<Expression> binderSources(final Property it) {
    final Function1<Property, Boolean> _function = (Property property) -> {
      String _name = property.getName();
      return Objects.equals("sources", _name);
    };
    final Property sources = IterableExtensions.<Property>findFirst(Iterables.<Property>filter(it.getMetaFeatures(), Property.class), _function);
    return this.asList(sources.getInitialValue());
  }
  
  /**
   * Matches observer parts by both their simple-observer type and the `_binding_observer_` name
   * prefix used in `defineBindingObserver`.
   */
  protected List<Property> bindingObserver(final ExecutionFlow it) {
    final Function1<Property, Boolean> _function = (Property property) -> {
      return (this._reactiveModel.isSimpleObserverType(property.getType()) && property.getName().startsWith("_binding_observer_"));
    };
    return IterableExtensions.<Property>toList(IterableExtensions.<Property>filter(Iterables.<Property>filter(it.getFeatures(), Property.class), _function));
  }
  
  /**
   * Expressions that are not references yield an empty path.
   */
  protected List<Property> _buildPath(final Expression it) {
    return CollectionLiterals.emptyList();
  }
  
  /**
   * A direct reference to a property forms a one-element path. That property is used as it stands,
   * not mapped into the flow.
   */
  protected List<Property> _buildPath(final ElementReferenceExpression it) {
    List<Property> _xifexpression = null;
    EObject _reference = it.getReference();
    if ((_reference instanceof Property)) {
      EObject _reference_1 = it.getReference();
      return Collections.<Property>unmodifiableList(CollectionLiterals.<Property>newArrayList(((Property) _reference_1)));
    } else {
      _xifexpression = CollectionLiterals.<Property>emptyList();
    }
    return _xifexpression;
  }
  
  /**
   * For a feature call on a statechart variable, builds the owner's path recursively and appends
   * the flow-side counterpart of the variable. For `other.x`, the result is `[other, x']`, where
   * `x'` is the mapped definition of `x`.
   */
  protected List<Property> _buildPath(final FeatureCall it) {
    List<Property> _xblockexpression = null;
    {
      final EObject f = it.getFeature();
      List<Property> _xifexpression = null;
      if ((f instanceof VariableDefinition)) {
        // The mapped definition gets the origin of the source variable, so generated observers can
        // be traced back to the model element.
        VariableDefinition _create = this._sexecElementMapping.create(((VariableDefinition) f));
        final Procedure1<VariableDefinition> _function = (VariableDefinition it_1) -> {
          this._originTracing.traceOrigin(it_1, this._originTracing.origin(f));
        };
        final VariableDefinition f_flow = ObjectExtensions.<VariableDefinition>operator_doubleArrow(_create, _function);
        final ArrayList<Property> p = new ArrayList<Property>();
        List<Property> _buildPath = this.buildPath(it.getOwner());
        p.addAll(_buildPath);
        final Property _converted_f_flow = (Property)f_flow;
        p.add(_converted_f_flow);
        return p;
      }
      _xifexpression = CollectionLiterals.<Property>emptyList();
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Handles sources that are variables of another statechart. Binders are grouped by source path,
   * and one `_binding_observer_<index>` part per distinct path calls `update` on all of its
   * binders. Each observer is then subscribed in the on-init hook to the observable getter of the
   * path's last variable.
   */
  protected void defineBindingObserver(final ExecutionFlow flow) {
    final List<List<Property>> sourcePaths = new ArrayList<List<Property>>();
    final Map<List<Property>, List<Property>> sourcePathToBindersMap = new HashMap<List<Property>, List<Property>>();
    final Map<List<Property>, Expression> sourcePathToExpressionMap = new HashMap<List<Property>, Expression>();
    // collect the distinct source paths of variables owned by other statecharts
    final Consumer<Property> _function = (Property binder) -> {
      final Consumer<Expression> _function_1 = (Expression se) -> {
        final EObject source = this._expressionExtensions.featureOrReference(se);
        final List<Property> sourcePath = this.buildPath(se);
        // A source counts as foreign when its containing statechart is not the flow's source
        // element; same-chart sources are handled by `defineLocalBindingUpdates`.
        final Statechart sourceChart = EcoreUtil2.<Statechart>getContainerOfType(source, Statechart.class);
        EObject _sourceElement = flow.getSourceElement();
        boolean _tripleNotEquals = (sourceChart != _sourceElement);
        if (_tripleNotEquals) {
          if ((source instanceof VariableDefinition)) {
            // Paths are map keys through `List` equality, so two sources built from the same
            // property objects in the same order share one observer. `sourcePaths` keeps
            // first-seen order, and the first expression seen for a path is the one used for
            // subscribing.
            final List<Property> binders = sourcePathToBindersMap.get(sourcePath);
            if ((binders == null)) {
              sourcePaths.add(sourcePath);
              ArrayList<Property> _arrayList = new ArrayList<Property>();
              final Procedure1<ArrayList<Property>> _function_2 = (ArrayList<Property> it) -> {
                it.add(binder);
              };
              ArrayList<Property> _doubleArrow = ObjectExtensions.<ArrayList<Property>>operator_doubleArrow(_arrayList, _function_2);
              sourcePathToBindersMap.put(sourcePath, _doubleArrow);
              sourcePathToExpressionMap.put(sourcePath, se);
            } else {
              binders.add(binder);
            }
          }
        }
      };
      this.binderSources(binder).forEach(_function_1);
    };
    this.binderInstances(flow).forEach(_function);
    // The observer lambda calls `update()` on each binder of the path. Its single parameter
    // `value` is typed like the last path element, matching the observer's type argument.
    final Procedure2<List<Property>, Integer> _function_1 = (List<Property> sourcePath, Integer index) -> {
      final List<Property> binders = sourcePathToBindersMap.get(sourcePath);
      final Function1<Property, FeatureCall> _function_2 = (Property b) -> {
        return this._expressionBuilder._call(this._expressionBuilder._ref(b), this.binderTypeUpdate());
      };
      final Parameter[] _array = new Parameter[] {  };
      final LambdaExpression _lambda = (LambdaExpression) this._expressionBuilder._lambda(this._expressionBuilder._block(((Expression[])Conversions.unwrapArray(ListExtensions.<Property, FeatureCall>map(binders, _function_2), Expression.class))), _array);
      final Procedure1<LambdaExpression> _function_3 = (LambdaExpression it) -> {
        EList<Parameter> _parameters = it.getParameters();
        Parameter _lambda_param = this._typeBuilder._lambda_param("value", 
          this.<TypeSpecifier>copy(this.<Property>lastElement(sourcePath).getTypeSpecifier()));
        _parameters.add(_lambda_param);
      };
      final LambdaExpression lambda = ObjectExtensions.<LambdaExpression>operator_doubleArrow(_lambda, _function_3);
      EList<Declaration> _features = flow.getFeatures();
      Part _part = this._typeBuilder._part(("_binding_observer_" + index));
      final Procedure1<Part> _function_4 = (Part it) -> {
        // The observer's origin is traced through every path element, using each element's own
        // origin when it has one and the element itself otherwise.
        final Consumer<Property> _function_5 = (Property pathElement) -> {
          Object _origin = this._originTracing.origin(pathElement);
          boolean _tripleEquals = (_origin == null);
          if (_tripleEquals) {
            this._originTracing.traceOrigin(it, pathElement);
          } else {
            this._originTracing.traceOrigin(it, this._originTracing.origin(pathElement));
          }
        };
        sourcePath.forEach(_function_5);
        this._typeBuilder._protected(it);
        this._typeBuilder._synthetic(it);
        Property _lastElement = this.<Property>lastElement(sourcePath);
        TypeSpecifier _copy = this.<TypeSpecifier>copy(_lastElement.getTypeSpecifier());
        // Types the observer as a simple observer parameterised with a copy of the last path
        // element's type specifier; for `other.x` with `x` an integer, that is an observer of
        // integer.
        TypeSpecifier _typeSpecifier = this._typeBuilder._typeSpecifier(this._reactiveModel.simpleObserverType(), _copy);
        it.setTypeSpecifier(_typeSpecifier);
        it.setInitialValue(this._expressionBuilder._initialization(Collections.<Expression>unmodifiableList(CollectionLiterals.<Expression>newArrayList(lambda))));
      };
      Part _doubleArrow = ObjectExtensions.<Part>operator_doubleArrow(_part, _function_4);
      _features.add(_doubleArrow);
    };
    IterableExtensions.<List<Property>>forEach(sourcePaths, _function_1);
    // Makes sure the last path element exposes an observable getter, defining the out-property
    // features for it only when no getter exists yet.
    final Consumer<List<Property>> _function_2 = (List<Property> path) -> {
      Operation _outPropertyObservableGetter = this._sexecOutProperty.outPropertyObservableGetter(this.<Property>lastElement(path));
      boolean _tripleEquals = (_outPropertyObservableGetter == null);
      if (_tripleEquals) {
        this._sexecOutProperty.defineFeatures(this.<Property>lastElement(path));
      }
    };
    sourcePaths.forEach(_function_2);
    // Observers are paired with `sourcePaths` by position, which relies on the observer parts
    // having been appended to the flow in the same order as the paths.
    final List<Property> observer = this.bindingObserver(flow);
    BlockExpression _block = this._expressionBuilder._block();
    final BlockExpression block = ((BlockExpression) _block);
    final Procedure2<Property, Integer> _function_3 = (Property observerProperty, Integer index) -> {
      final List<Property> source = sourcePaths.get((index).intValue());
      FeatureCall _call = this._expressionBuilder._call(this._expressionBuilder._ref(observerProperty), this._reactiveModel.simpleObserverTypeSubscribe());
      Expression _copy = this.<Expression>copy(sourcePathToExpressionMap.get(source));
      final Procedure1<Expression> _function_4 = (Expression it) -> {
        // Rewrites the copied source `other.x` into the operation call `other.<observable getter
        // of x>()`. Element-reference sources are copied without change.
        if ((it instanceof FeatureCall)) {
          ((FeatureCall)it).setFeature(this._sexecOutProperty.outPropertyObservableGetter(this.<Property>lastElement(source)));
          ((FeatureCall)it).setOperationCall(true);
        }
      };
      Expression _doubleArrow = ObjectExtensions.<Expression>operator_doubleArrow(_copy, _function_4);
      final FeatureCall observerSubscribe = (FeatureCall) this._expressionBuilder._with(_call, _doubleArrow);
      EList<Expression> _expressions = block.getExpressions();
      _expressions.add(observerSubscribe);
    };
    IterableExtensions.<Property>forEach(observer, _function_3);
    // Adds the subscription block to on-init only when at least one observer was created.
    boolean _isEmpty = block.getExpressions().isEmpty();
    boolean _not = (!_isEmpty);
    if (_not) {
      this._onInitHook.addOnInitAction(flow, block);
    }
  }
  
  /**
   * Returns null for an empty list instead of throwing, so callers receive null when a path is
   * empty.
   */
  protected <T extends Object> T lastElement(final List<T> l) {
    T _xifexpression = null;
    int _size = l.size();
    boolean _greaterThan = (_size > 0);
    if (_greaterThan) {
      int _size_1 = l.size();
      int _minus = (_size_1 - 1);
      _xifexpression = l.get(_minus);
    } else {
      _xifexpression = null;
    }
    return _xifexpression;
  }
  
  /**
   * For sources that are variables of the flow's own statechart, registers a change notification
   * on the mapped variable, keyed by the binder's name, whose body is `binder.update()`. Variables
   * without a mapped counterpart are skipped.
   */
  protected void defineLocalBindingUpdates(final ExecutionFlow flow) {
    final Consumer<Property> _function = (Property binder) -> {
      final Consumer<Expression> _function_1 = (Expression se) -> {
        final EObject source = this._expressionExtensions.featureOrReference(se);
        final Statechart sourceChart = EcoreUtil2.<Statechart>getContainerOfType(source, Statechart.class);
        EObject _sourceElement = flow.getSourceElement();
        boolean _tripleEquals = (sourceChart == _sourceElement);
        if (_tripleEquals) {
          if ((source instanceof VariableDefinition)) {
            final VariableDefinition flowSource = this._sexecElementMapping.create(((VariableDefinition) source));
            if ((flowSource != null)) {
              FeatureCall _call = this._expressionBuilder._call(this._expressionBuilder._ref(binder), this.binderTypeUpdate());
              this._propertyChangedNotification.addChangeNotifictation(flowSource, binder.getName(), 
                this._expressionBuilder._block(_call));
            }
          }
        }
      };
      this.binderSources(binder).forEach(_function_1);
    };
    this.binderInstances(flow).forEach(_function);
  }
  
  /**
   * Binders carrying a `this` source, added for active-state or non-property dependencies, are
   * updated on every state update.
   */
  protected void defineOnUpdateStateUpdates(final ExecutionFlow flow) {
    final Consumer<Property> _function = (Property binder) -> {
      final Function1<Expression, Boolean> _function_1 = (Expression expression) -> {
        return (expression instanceof ThisExpression);
      };
      boolean _exists = IterableExtensions.<Expression>exists(this.binderSources(binder), _function_1);
      if (_exists) {
        FeatureCall _call = this._expressionBuilder._call(this._expressionBuilder._ref(binder), this.binderTypeUpdate());
        this._onUpdateStateHook.addOnUpdateStateBehavior(flow, _call);
      }
    };
    this.binderInstances(flow).forEach(_function);
  }
  
  /**
   * Replaces each bind call in the init hook with `update()` on its binder, so the binding is
   * evaluated once at init. The i-th bind call is paired with the i-th binder property of the
   * flow.
   */
  protected void defineOninitUpdates(final ExecutionFlow it) {
    final List<Property> binder = this.binderInstances(it);
    // replace each bind call in the init hook by an update of its binder
    final Procedure2<ArgumentExpression, Integer> _function = (ArgumentExpression bc, Integer index) -> {
      EObject _eContainer = bc.eContainer();
      // A call with no container has already been removed from the tree, so it is left alone.
      boolean _tripleNotEquals = (_eContainer != null);
      if (_tripleNotEquals) {
        final FeatureCall binderUpdate = this._expressionBuilder._call(this._expressionBuilder._ref(binder.get((index).intValue())), this.binderTypeUpdate());
        EcoreUtil.replace(bc, binderUpdate);
      }
    };
    IterableExtensions.<ArgumentExpression>forEach(this.binderCalls(it), _function);
  }
  
  /**
   * Cached per flow: the list object is stored empty under the flow key and then filled. Later
   * calls return the same list even after `defineOninitUpdates` has removed those calls from the
   * tree.
   */
  protected List<ArgumentExpression> binderCalls(final ExecutionFlow it) {
    final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList(it);
    final ArrayList<ArgumentExpression> _result;
    synchronized (_createCache_binderCalls) {
      if (_createCache_binderCalls.containsKey(_cacheKey)) {
        return _createCache_binderCalls.get(_cacheKey);
      }
      ArrayList<ArgumentExpression> _arrayList = new ArrayList<ArgumentExpression>();
      _result = _arrayList;
      _createCache_binderCalls.put(_cacheKey, _result);
    }
    _init_binderCalls(_result, it);
    return _result;
  }
  
  private final HashMap<ArrayList<?>,List<ArgumentExpression>> _createCache_binderCalls = CollectionLiterals.newHashMap();
  
  /**
   * Collects, in containment traversal order, every `ArgumentExpression` in the on-init hook's
   * implementation whose feature or reference is a bind operation of the bindings library.
   */
  private void _init_binderCalls(final ArrayList<ArgumentExpression> l, final ExecutionFlow it) {
    final Function1<ArgumentExpression, Boolean> _function = (ArgumentExpression it_1) -> {
      return this._bindingsTypeLibrary.isBindOperation(this._expressionExtensions.featureOrReference(it_1));
    };
    l.addAll(IteratorExtensions.<ArgumentExpression>toList(IteratorExtensions.<ArgumentExpression>filter(Iterators.<ArgumentExpression>filter(this._onInitHook.onInitHook(it).getImplementation().eAllContents(), ArgumentExpression.class), _function)));
  }
  
  /**
   * Finds the nearest enclosing execution flow, or null when there is none.
   */
  protected ExecutionFlow flow(final EObject it) {
    return EcoreUtil2.<ExecutionFlow>getContainerOfType(it, ExecutionFlow.class);
  }
  
  protected List<Expression> _asList(final Expression it) {
    return Collections.<Expression>unmodifiableList(CollectionLiterals.<Expression>newArrayList(it));
  }
  
  /**
   * Unpacks an initialisation list such as the `sources` array into its argument values, in order.
   */
  protected List<Expression> _asList(final InitializationExpression it) {
    final Function1<Argument, Expression> _function = (Argument it_1) -> {
      return it_1.getValue();
    };
    return IterableExtensions.<Expression>toList(ListExtensions.<Argument, Expression>map(it.getArguments(), _function));
  }
  
  /**
   * Deep copy through `EcoreUtil`, giving a new uncontained object that can be added to another
   * tree without detaching the original.
   */
  protected <T extends EObject> T copy(final T it) {
    return EcoreUtil.<T>copy(it);
  }
  
  /**
   * Dispatcher that picks the most specific `_requiresNonPropertyBinding` by checking `instanceof`
   * in the order shown; null throws `IllegalArgumentException`.
   */
  @XbaseGenerated
  protected boolean requiresNonPropertyBinding(final EObject it) {
    if (it instanceof ArgumentExpression) {
      return _requiresNonPropertyBinding((ArgumentExpression)it);
    } else if (it instanceof ActiveStateReferenceExpression) {
      return _requiresNonPropertyBinding((ActiveStateReferenceExpression)it);
    } else if (it instanceof Expression) {
      return _requiresNonPropertyBinding((Expression)it);
    } else if (it != null) {
      return _requiresNonPropertyBinding(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Dispatcher for `_guardExpression` on the target's runtime type; a null target throws
   * `IllegalArgumentException`.
   */
  @XbaseGenerated
  protected Expression guardExpression(final Expression it, final Expression guarded) {
    if (it instanceof ElementReferenceExpression) {
      return _guardExpression((ElementReferenceExpression)it, guarded);
    } else if (it instanceof FeatureCall) {
      return _guardExpression((FeatureCall)it, guarded);
    } else if (it != null) {
      return _guardExpression(it, guarded);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, guarded).toString());
    }
  }
  
  /**
   * Dispatcher for `_buildPath`; a null expression throws `IllegalArgumentException`.
   */
  @XbaseGenerated
  protected List<Property> buildPath(final Expression it) {
    if (it instanceof ElementReferenceExpression) {
      return _buildPath((ElementReferenceExpression)it);
    } else if (it instanceof FeatureCall) {
      return _buildPath((FeatureCall)it);
    } else if (it != null) {
      return _buildPath(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Dispatcher for `_asList`: initialisation expressions are unpacked, any other expression is
   * wrapped, and null throws `IllegalArgumentException`.
   */
  @XbaseGenerated
  protected List<Expression> asList(final Expression it) {
    if (it instanceof InitializationExpression) {
      return _asList((InitializationExpression)it);
    } else if (it != null) {
      return _asList(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
