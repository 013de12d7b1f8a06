/*
 * Resolves a feature access on a composite slot to the slot it denotes, and treats the value
 * property of the type-system pointer type as a dereference.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.context.DefaultExecutionSlotResolver;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CExecutionSlotResolver extends DefaultExecutionSlotResolver {
  @Inject
  private ITypeSystem ts;
  
  @Override
  protected ExecutionSlot _resolveByFeature(final CompositeSlot slot, final Property feature) {
    // the 'value' property of a pointer resolves to the referenced slot
    if (((feature.eContainer() instanceof Type) && this.ts.isSame(((Type) feature.eContainer()), this.ts.getType("pointer")))) {
      // The property must both belong to a Type that the type system considers the same as pointer
      // and be named value. Any other pointer property, and every other feature, goes to the base
      // resolver.
      if (Objects.equals(feature.getName(), "value")) {
        // The slot is cast to ReferenceSlot, so it must be one here. The result is whatever slot
        // the reference currently holds.
        return ((ReferenceSlot) slot).getReference();
      }
    }
    return super._resolveByFeature(slot, feature);
  }
  
  /**
   * Picks the overload by the feature's runtime type in the order Event, Operation, Property, then
   * any other non-null object; a null feature throws.
   */
  @XbaseGenerated
  protected ExecutionSlot resolveByFeature(final CompositeSlot slot, final EObject feature) {
    if (feature instanceof Event) {
      return _resolveByFeature(slot, (Event)feature);
    } else if (feature instanceof Operation) {
      return _resolveByFeature(slot, (Operation)feature);
    } else if (feature instanceof Property) {
      return _resolveByFeature(slot, (Property)feature);
    } else if (feature != null) {
      return _resolveByFeature(slot, feature);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(slot, feature).toString());
    }
  }
}
