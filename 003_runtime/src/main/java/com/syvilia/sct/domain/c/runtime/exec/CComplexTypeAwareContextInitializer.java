/*
 * Creates simulation execution slots for declarations and resolves their initial values. A
 * declaration whose inferred type is built-in goes to a method on the injected built-in
 * initializer that is chosen by the type's name; any other type goes through the inherited
 * transformByType. Complex values get lazy slots that create one child slot per feature only when
 * the populator runs, naming each child after its parent. Initial values stored as lazy
 * expressions are parsed by the injected macro parser and cached by expression text. A type counts
 * as a reference type when it is a statemachine or the type system's pointer type.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.domain.c.runtime.resource.IMacroDefinitionParser;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.LazyPopulatedSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.sct.model.sruntime.SlotPopulator;
import com.syvilia.sct.simulation.core.sexec.container.ComplexTypeAwareContextInitializer;
import com.syvilia.sct.simulation.core.sexec.container.PropertyInitialValueAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.util.PolymorphicDispatcher;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@SuppressWarnings("all")
public class CComplexTypeAwareContextInitializer extends ComplexTypeAwareContextInitializer {
  /**
   * Upper bound on cached macro expressions; Guava evicts entries beyond it by size, and an
   * evicted expression is parsed again on its next lookup.
   */
  private static final int MAX_CACHE_SIZE = 10000;
  
  @Extension
  protected SRuntimeFactory factory = SRuntimeFactory.eINSTANCE;
  
  /**
   * Cache of the values parsed from macro definitions, keyed by expression.
   */
  private final LoadingCache<String, Optional<Object>> macroCache = CacheBuilder.newBuilder().maximumSize(CComplexTypeAwareContextInitializer.MAX_CACHE_SIZE).build(new CacheLoader<String, Optional<Object>>() {
    // A Guava LoadingCache cannot hold null, so both a null parse result and a macro with a null
    // value become Optional.empty(); that empty result is cached as well, so a failed parse is not
    // retried until it is evicted.
    public Optional<Object> load(final String key) {
      Optional<Object> _xblockexpression = null;
      {
        // Reads the injected parser when the loader runs, not when it is built, so the parser only
        // has to be injected before the first cache lookup.
        final Pair<Type, Object> macro = CComplexTypeAwareContextInitializer.this.parser.parseMacroDefinition(key);
        Object _xifexpression = null;
        if ((macro != null)) {
          _xifexpression = macro.getValue();
        } else {
          _xifexpression = null;
        }
        final Object value = _xifexpression;
        Optional<Object> _xifexpression_1 = null;
        if ((value != null)) {
          _xifexpression_1 = Optional.<Object>of(value);
        } else {
          _xifexpression_1 = Optional.<Object>empty();
        }
        _xblockexpression = _xifexpression_1;
      }
      return _xblockexpression;
    }
  });
  
  @Inject
  private CBuiltInTypeContextInitializer builtInInitializer;
  
  @Inject
  private IMacroDefinitionParser parser;
  
  /**
   * Infers the declaration's type once and then picks one of two paths: a built-in type uses a
   * name-based dispatch, any other type uses transformByType.
   */
  public ExecutionSlot createExecutionSlotFor(final Declaration element) {
    ExecutionSlot _switchResult = null;
    final ITypeSystemInferrer.InferenceResult inferenceResult = this._iTypeSystemInferrer.infer(element);
    final Type varType = inferenceResult.getType();
    boolean _isBuiltInType = this._iTypeSystem.isBuiltInType(varType);
    if (_isBuiltInType) {
      // dispatches to createSlotFor<TypeName> on the built-in initializer
      final PolymorphicDispatcher<ExecutionSlot> _polymorphicDispatcher = new PolymorphicDispatcher<ExecutionSlot>(new StringConcatenation() {
        {
          append("createSlotFor");
          // Builds the method name from the type name, e.g. type "integer" gives
          // "createSlotForInteger"; the dispatcher only considers methods with exactly two
          // parameters, matching the (declaration, this) call below.
          String _firstUpper = StringExtensions.toFirstUpper(varType.getName());
          append(_firstUpper);
        }
      }.toString(), 2, 2, CollectionLiterals.<CBuiltInTypeContextInitializer>newArrayList(this.builtInInitializer));
      return _polymorphicDispatcher.invoke(element, this);
    }
    // Non-built-in types, complex types among them, are built by the inherited transformByType,
    // which receives the inference result as well.
    _switchResult = this.transformByType(varType, element, inferenceResult);
    return _switchResult;
  }
  
  /**
   * Returns an empty slot and defers building its children to the populator, which receives the
   * slot and the list its children go into. The inference result given here is captured and passed
   * on for every non-built-in feature.
   */
  protected CompositeSlot createLazyPopulatedSlot(final ITypeSystemInferrer.InferenceResult inferenceResult) {
    LazyPopulatedSlot _xblockexpression = null;
    {
      final LazyPopulatedSlot slot = this.factory.createLazyPopulatedSlot();
      final SlotPopulator populator = new SlotPopulator() {
        @Override
        public void populate(final CompositeSlot s, final List<ExecutionSlot> c) {
          final Type _type = s.getType();
          // A slot whose type is not a ComplexType gets no children.
          if ((_type instanceof ComplexType)) {
            final Type _type_1 = s.getType();
            EList<Declaration> _features = ((ComplexType) _type_1).getFeatures();
            for (final Declaration feature : _features) {
              {
                final Type featureType = CComplexTypeAwareContextInitializer.this._iTypeSystemInferrer.infer(feature).getType();
                ExecutionSlot featureSlot = null;
                boolean _isBuiltInType = CComplexTypeAwareContextInitializer.this._iTypeSystem.isBuiltInType(featureType);
                // Built-in feature types go through transform(feature); other feature types,
                // nested complex types among them, go through transformByType, which can produce
                // lazy slots of their own.
                if (_isBuiltInType) {
                  featureSlot = CComplexTypeAwareContextInitializer.this.transform(feature);
                } else {
                  featureSlot = CComplexTypeAwareContextInitializer.this.transformByType(featureType, feature, inferenceResult);
                }
                c.add(featureSlot);
                // The child's qualified name is the parent's plus "." plus the child's name, e.g.
                // parent "iface.pos" and child "x" give "iface.pos.x".
                String _fqName = s.getFqName();
                String _plus = (_fqName + ".");
                String _name = featureSlot.getName();
                String _plus_1 = (_plus + _name);
                featureSlot.setFqName(_plus_1);
                // Visibility is copied only when the feature is also a Type; otherwise the slot
                // keeps the visibility it was created with.
                if ((feature instanceof Type)) {
                  featureSlot.setVisible(((Type) feature).isVisible());
                }
              }
            }
          }
        }
      };
      slot.setPopulator(populator);
      _xblockexpression = slot;
    }
    return _xblockexpression;
  }
  
  public Object value(final Object object) {
    return this.getValue(object);
  }
  
  protected Object _getValue(final Object object) {
    return object;
  }
  
  /**
   * Looks up the expression text in the macro cache and returns the parsed value, or null when the
   * text is not a macro or its value is null.
   */
  protected Object _getValue(final PropertyInitialValueAdapter.LazyInitialValue lazyValue) {
    try {
      Object _xblockexpression = null;
      {
        final Optional<Object> optional = this.macroCache.get(lazyValue.getExpression());
        Object _xifexpression = null;
        boolean _isPresent = optional.isPresent();
        if (_isPresent) {
          _xifexpression = optional.get();
        } else {
          _xifexpression = null;
        }
        _xblockexpression = _xifexpression;
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      // Rethrows the checked ExecutionException from the cache lookup, or any other failure,
      // without declaring it.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Checks statemachine first and tests for a pointer only when that check fails.
   */
  public boolean isReferenceType(final ComplexType type) {
    boolean _or = false;
    boolean _isStatemachine = this.isStatemachine(type);
    if (_isStatemachine) {
      _or = true;
    } else {
      boolean _isPointer = this.isPointer(type);
      _or = _isPointer;
    }
    return _or;
  }
  
  protected boolean isPointer(final Type type) {
    return this._iTypeSystem.isSame(type, this._iTypeSystem.getType("pointer"));
  }
  
  /**
   * Tests LazyInitialValue first because every value also matches the Object overload; any other
   * non-null value is returned unchanged and null is rejected with IllegalArgumentException.
   */
  public Object getValue(final Object lazyValue) {
    if (lazyValue instanceof PropertyInitialValueAdapter.LazyInitialValue) {
      return _getValue((PropertyInitialValueAdapter.LazyInitialValue)lazyValue);
    } else if(lazyValue!=null) {
      return _getValue(lazyValue);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(lazyValue).toString());
    }
  }
}
