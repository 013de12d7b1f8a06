/*
 * Supplies initial values for execution slots, turning lazy initial values into the values of
 * their C macro definitions. getValue dispatches on the argument's runtime type. A
 * LazyInitialValue has its expression looked up in a bounded cache that calls the injected macro
 * parser on a miss. Any other non-null object is returned unchanged, and null is rejected.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.context.DefaultExecutionSlotInitialValueProvider;
import com.syvilia.base.expressions.interpreter.context.PropertyInitialValueAdapter;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.IMacroDefinitionParser;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CDomainExecutionSlotInitialValueProvider extends DefaultExecutionSlotInitialValueProvider {
	  @Inject
	  private IMacroDefinitionParser parser;

	  /**
	   * Once 10,000 expressions are cached, Guava evicts entries, and an evicted expression is
	   * parsed again on its next lookup.
	   */
	  private final static int MAX_CACHE_SIZE = 10000;

	  /**
	   * Values are wrapped in Optional because a Guava LoadingCache cannot hold null. An empty
	   * Optional records that an expression has no value, so that result is cached too and the
	   * expression is not reparsed on every lookup.
	   */
	  private final LoadingCache<String,Optional<Object>> macroCache = CacheBuilder.newBuilder().maximumSize(CDomainExecutionSlotInitialValueProvider.MAX_CACHE_SIZE).<String, Optional<Object>>build(new CacheLoader<String, Optional<Object>>() {

	    /**
	     * Parses the macro definition `key` and returns its value, if any.
	     */
	    public Optional<Object> load(String key) {

	      Object value = null;
	      final Pair<Type, Object> parsed = parser.parseMacroDefinition(key);
	      // A null parse result and a parse result with a null value both end up as an empty
	      // Optional.
	      value = (parsed == null ? null : parsed.getValue());

	      Optional<Object> ifResult = null;
	      if((value != null)) {
	        ifResult = Optional.<Object>of(value);
	      } else {
	        ifResult = Optional.<Object>empty();
	      }
	      return ifResult;
	    }

	  });
	  
	  /**
	   * Public entry point that delegates to getValue.
	   */
	  public Object value(final Object it) {
	      return getValue(it);
	  }

	  protected Object _getValue(final Object it) {
	    return it;
	  }

	  protected Object _getValue(final PropertyInitialValueAdapter.LazyInitialValue lazyValue) {
	    try {
	      Object _xblockexpression = null;
	      {

	        Object ifResult = null;
	        // get can throw a checked ExecutionException from the loader; the catch below rethrows
	        // it unchecked through sneakyThrow.
	        final Optional<Object> result = this.macroCache.get(lazyValue.getExpression());
	        boolean _isPresent = result.isPresent();
	        if(_isPresent) {
	          ifResult = result.get();
	        } else {
	          ifResult = null;
	        }
	        _xblockexpression = ifResult;
	      }
	      return _xblockexpression;
	    } catch (Throwable _e) {
	      throw Exceptions.sneakyThrow(_e);
	    }
	  }

	  @XbaseGenerated
	  public Object getValue(final Object lazyValue) {
	    if (lazyValue instanceof PropertyInitialValueAdapter.LazyInitialValue) {
	      return _getValue((PropertyInitialValueAdapter.LazyInitialValue)lazyValue);
	    } else if (lazyValue != null) {
	      return _getValue(lazyValue);
	    } else {
	      // No overload accepts null, so a null argument is rejected with an exception.
	      throw new IllegalArgumentException("Unhandled parameter types: " +
	        Arrays.<Object>asList(lazyValue).toString());
	    }
	  }
}
