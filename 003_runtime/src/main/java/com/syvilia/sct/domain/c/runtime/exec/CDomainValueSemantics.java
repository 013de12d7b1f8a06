/*
 * Adapts the interpreter's value semantics for the C domain. A composite slot whose type the type
 * system reports as an array becomes a new reference slot that points at the original, and every
 * other slot keeps the base behaviour. The public asValue and setValue methods choose an overload
 * by testing the runtime types of their arguments in a fixed order, and the first matching branch
 * wins. Arguments that match no branch, including a null, are rejected with an
 * IllegalArgumentException.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.ValueSemantics;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.Any;
import com.syvilia.sct.model.sruntime.CompositeExecutionEvent;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionArgument;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.ReferenceExecutionEvent;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

import java.util.Arrays;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CDomainValueSemantics extends ValueSemantics {
  /**
   * Injected type system, used here only to decide whether a composite slot's type is an array.
   */
  @Inject
  protected ITypeSystem ts;
  
  /**
   * Shared EMF factory instance that creates the reference slots returned for arrays.
   */
  @Extension
  protected SRuntimeFactory srf = SRuntimeFactory.eINSTANCE;
  
  @Override
  protected Object _asValue(final CompositeSlot slot) {
    Object _always = null;
    boolean _isArray = this.ts.isArray(slot.getType());
    if (_isArray) {
      // arrays are passed by reference
      ReferenceSlot _createReferenceSlot = this.srf.createReferenceSlot();
      // Copies the name so the reference can be found under the array slot's name, and points it
      // at the original slot object itself rather than at a copy.
      final Procedures.Procedure1<ReferenceSlot> _function = new Procedures.Procedure1<ReferenceSlot>() {
        @Override
        public void apply(final ReferenceSlot it) {
          it.setName(slot.getName());
          it.setReference(slot);
        }
      };
      // operator_doubleArrow runs the procedure on the freshly created slot and returns that same
      // slot, so the caller receives it already initialised.
      return ObjectExtensions.<ReferenceSlot>operator_doubleArrow(_createReferenceSlot, _function);
    } else {
      // Any composite whose type is not an array keeps the base class's conversion.
      _always = super._asValue(slot);
    }
    return _always;
  }
  
  /**
   * Storing an Any into a reference slot sets its reference to null, leaving it bound to nothing;
   * the value argument is not read.
   */
  protected void _setValue(final ReferenceSlot it, final Any value) {
    it.setReference(null);
  }
  
  /**
   * Branches are tested top to bottom, so an object of several listed types goes to the earliest
   * one, and a non-null object of none of them reaches the generic Object overload.
   */
  @XbaseGenerated
  public Object asValue(final Object slot) {
    if (slot instanceof Enumerator) {
      return _asValue((Enumerator)slot);
    } else if (slot instanceof ReferenceExecutionEvent) {
      return _asValue((ReferenceExecutionEvent)slot);
    } else if (slot instanceof CompositeExecutionEvent) {
      return _asValue((CompositeExecutionEvent)slot);
    } else if (slot instanceof ReferenceSlot) {
      return _asValue((ReferenceSlot)slot);
    } else if (slot instanceof CompositeSlot) {
      return _asValue((CompositeSlot)slot);
    } else if (slot instanceof ExecutionArgument) {
      return _asValue((ExecutionArgument)slot);
    } else if (slot instanceof ExecutionEvent) {
      return _asValue((ExecutionEvent)slot);
    } else if (slot instanceof ExecutionVariable) {
      return _asValue((ExecutionVariable)slot);
    } else if (slot != null) {
      return _asValue(slot);
    } else {
      // A null argument matches no branch and ends here.
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(slot).toString());
    }
  }
  
  /**
   * Dispatches on the runtime types of both target and value, in order. For a ReferenceSlot
   * target, ReferenceSlot, CompositeSlot and Null values are each tested before the Any branch, so
   * only other Any values clear the reference.
   */
  @XbaseGenerated
  public void setValue(final Object it, final Object value) {
    if (it instanceof ReferenceExecutionEvent
         && value instanceof ReferenceSlot) {
      _setValue((ReferenceExecutionEvent)it, (ReferenceSlot)value);
      return;
    } else if (it instanceof ReferenceExecutionEvent
         && value instanceof CompositeSlot) {
      _setValue((ReferenceExecutionEvent)it, (CompositeSlot)value);
      return;
    } else if (it instanceof ReferenceExecutionEvent
         && value instanceof IInterpreter.Null) {
      _setValue((ReferenceExecutionEvent)it, (IInterpreter.Null)value);
      return;
    } else if (it instanceof ReferenceSlot
         && value instanceof ReferenceSlot) {
      _setValue((ReferenceSlot)it, (ReferenceSlot)value);
      return;
    } else if (it instanceof CompositeExecutionEvent
         && value instanceof CompositeSlot) {
      _setValue((CompositeExecutionEvent)it, (CompositeSlot)value);
      return;
    } else if (it instanceof ReferenceSlot
         && value instanceof CompositeSlot) {
      _setValue((ReferenceSlot)it, (CompositeSlot)value);
      return;
    } else if (it instanceof ReferenceSlot
         && value instanceof IInterpreter.Null) {
      _setValue((ReferenceSlot)it, (IInterpreter.Null)value);
      return;
    } else if (it instanceof ReferenceSlot
         && value instanceof Any) {
      _setValue((ReferenceSlot)it, (Any)value);
      return;
    } else if (it instanceof CompositeSlot
         && value instanceof CompositeSlot) {
      _setValue((CompositeSlot)it, (CompositeSlot)value);
      return;
    } else if (it instanceof ExecutionEvent
         && value instanceof ExecutionEvent) {
      _setValue((ExecutionEvent)it, (ExecutionEvent)value);
      return;
    } else if (it instanceof ExecutionEvent
         && value instanceof ExecutionSlot) {
      _setValue((ExecutionEvent)it, (ExecutionSlot)value);
      return;
    } else if (it instanceof ExecutionVariable
         && value instanceof ExecutionSlot) {
      _setValue((ExecutionVariable)it, (ExecutionSlot)value);
      return;
    } else if (it instanceof ExecutionEvent
         && value == null) {
      // A null value is accepted only for an ExecutionEvent target, which goes to the Void
      // overload; a null with any other target reaches the exception below.
      _setValue((ExecutionEvent)it, (Void)null);
      return;
    } else if (it instanceof ExecutionArgument
         && value != null) {
      _setValue((ExecutionArgument)it, value);
      return;
    } else if (it instanceof ExecutionEvent
         && value != null) {
      _setValue((ExecutionEvent)it, value);
      return;
    } else if (it instanceof ExecutionVariable
         && value != null) {
      _setValue((ExecutionVariable)it, value);
      return;
    } else if (it != null
         && value != null) {
      // Any other pair of non-null arguments goes to the generic Object overload.
      _setValue(it, value);
      return;
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, value).toString());
    }
  }
}
