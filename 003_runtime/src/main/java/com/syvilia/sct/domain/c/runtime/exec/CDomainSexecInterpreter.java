/*
 * Adds C pointer semantics to the statechart interpreter's slot resolution. resolveSlot dispatches
 * on both the slot's runtime type and the index's type. The symbol "pointer" wraps a variable,
 * reference or composite slot in a new ReferenceSlot that targets it. "value" on a ReferenceSlot
 * yields its target, and a numeric index on a ReferenceSlot is forwarded to the target. Other
 * combinations fall through to the inherited handling, and a null slot or index is rejected.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionArgument;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecExecution;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
@Singleton
public class CDomainSexecInterpreter extends SexecInterpreter {
  
  @Inject
  public CDomainSexecInterpreter(final SexecExecution execution) {
    super(execution);
  }
  
  /**
   * A plain variable handles only "pointer"; any other symbol resolves to null here and does not
   * reach a parent handler.
   */
  protected Object _resolveSlot(final ExecutionVariable slot, final String symbol) {
    boolean _isPointer = this.isPointer(symbol);
    if (_isPointer) {
      return this.pointer(slot);
    }
    return null;
  }
  
  @Override
  protected Object _resolveSlot(final ReferenceSlot slot, final String symbol) {
    // "value" is tested before "pointer": for a reference slot p, p.value returns the slot p
    // points to, while p.pointer builds a new pointer to p itself.
    boolean _isPointerValue = this.isPointerValue(symbol);
    if (_isPointerValue) {
      return slot.getReference();
    } else {
      boolean _isPointer = this.isPointer(symbol);
      if (_isPointer) {
        return this.pointer(slot);
      } else {
        return super._resolveSlot(slot, symbol);
      }
    }
  }
  
  @Override
  protected Object _resolveSlot(final CompositeSlot slot, final String symbol) {
    boolean _isPointer = this.isPointer(symbol);
    if (_isPointer) {
      return this.pointer(slot);
    } else {
      return super._resolveSlot(slot, symbol);
    }
  }
  
  /**
   * Indexing a pointer, such as p[2], goes back through the dispatcher with the referenced slot,
   * so a pointer to an array indexes that array.
   */
  protected Object _resolveSlot(final ReferenceSlot slot, final Long index) {
    ExecutionSlot _reference = slot.getReference();
    boolean _tripleNotEquals = (_reference != null);
    if (_tripleNotEquals) {
      return this.resolveSlot(slot.getReference(), index);
    } else {
      // A pointer with no target raises an interpreter error instead of returning null.
      throw new InterpreterException("Array access on null pointer.");
    }
  }
  
  /**
   * Checks whether the symbol selects a pointer to the slot.
   */
  protected boolean isPointer(final String symbol) {
    return Objects.equals("pointer", symbol);
  }
  
  protected ReferenceSlot pointer(final ExecutionSlot slot) {
    // Each call creates a new ReferenceSlot, so two pointer lookups on the same slot return
    // distinct objects with the same target.
    final ReferenceSlot referenceSlot = this.runtimeFactory.createReferenceSlot();
    final Procedures.Procedure1<ReferenceSlot> _function = (ReferenceSlot it) -> {
      it.setReference(slot);
    };
    return ObjectExtensions.<ReferenceSlot>operator_doubleArrow(referenceSlot, _function);
  }
  
  /**
   * Checks whether the symbol selects the slot a pointer refers to.
   */
  protected boolean isPointerValue(final String symbol) {
    return Objects.equals("value", symbol);
  }
  
  /**
   * Branches are tested in order, so a slot that matches several types takes the first matching
   * branch. The last branch passes any other non-null pair to the generic overload.
   */
  @XbaseGenerated
  public Object resolveSlot(final Object slot, final Object index) {
    if (slot instanceof ReferenceSlot
         && index instanceof Long) {
      return _resolveSlot((ReferenceSlot)slot, (Long)index);
    } else if (slot instanceof ReferenceSlot
         && index instanceof String) {
      return _resolveSlot((ReferenceSlot)slot, (String)index);
    } else if (slot instanceof CompositeSlot
         && index instanceof Long) {
      return _resolveSlot((CompositeSlot)slot, (Long)index);
    } else if (slot instanceof CompositeSlot
         && index instanceof String) {
      return _resolveSlot((CompositeSlot)slot, (String)index);
    } else if (slot instanceof ExecutionArgument
         && index instanceof String) {
      return _resolveSlot((ExecutionArgument)slot, (String)index);
    } else if (slot instanceof ExecutionVariable
         && index instanceof String) {
      return _resolveSlot((ExecutionVariable)slot, (String)index);
    } else if (slot != null
         && index != null) {
      return _resolveSlot(slot, index);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(slot, index).toString());
    }
  }
}
