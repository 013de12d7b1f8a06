/*
 * Supplies the extra C++ includes that an event-driven state machine needs for a given execution
 * flow. The only include it can add is the standard deque header, and only when the flow requires
 * an event queue. Otherwise it returns an empty list.
 */
package com.syvilia.sct.generator.cpp.eventdriven;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.c.IncludeProvider;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;

import java.util.List;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Includes a list of statically known includes necessary for a particular
 * execution flow.
 */
@SuppressWarnings("all")
public class CppEventDrivenIncludeProvider implements IncludeProvider {
  @Inject
  @Extension
  protected GeneratorPredicate _generatorPredicate;
  
  @Inject
  @Extension
  protected EventQueue _eventQueue;
  
  @Override
  public List<CharSequence> getIncludes(final ExecutionFlow it, @Extension final IGenArtifactConfigurations config) {
    List<CharSequence> _xblockexpression = null;
    {
      // A new mutable list is created on each call, so callers can append further includes to it.
      final List<CharSequence> includes = CollectionLiterals.<CharSequence>newArrayList();
      boolean _requiresEventQueue = this._eventQueue.requiresEventQueue(it);
      if (_requiresEventQueue) {
        includes.add("#include <deque>");
      }
      _xblockexpression = includes;
    }
    return _xblockexpression;
  }
}
