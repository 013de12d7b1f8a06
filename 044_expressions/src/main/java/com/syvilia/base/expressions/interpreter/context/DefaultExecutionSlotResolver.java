package com.syvilia.base.expressions.interpreter.context;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;

/**
 * A reference names the slot whose fqName is the qualified name of the referenced element. A
 * feature call names the slot of its owner's slot that has the feature's name (of the referenced
 * slot for a reference slot); an owner without a slot, e.g. a type, leaves the slot with the
 * feature's qualified name.
 */
public class DefaultExecutionSlotResolver implements IExecutionSlotResolver {

	@Inject
	protected IQualifiedNameProvider nameProvider;

	@Override
	public Optional<ExecutionSlot> resolve(ExecutionContext context, Expression expression) {
		return Optional.ofNullable(resolveSlot(context, expression));
	}

	protected ExecutionSlot resolveSlot(ExecutionContext context, Expression expression) {
		if (expression instanceof ElementReferenceExpression) {
			return byQualifiedName(context, ((ElementReferenceExpression) expression).getReference());
		}
		if (expression instanceof FeatureCall) {
			FeatureCall call = (FeatureCall) expression;
			// The owner is resolved first and recursively, so a chain a.b.c resolves from a
			// outwards.
			ExecutionSlot owner = resolveSlot(context, call.getOwner());
			if (owner instanceof CompositeSlot && call.getFeature() != null) {
				return resolveByFeature((CompositeSlot) owner, call.getFeature());
			}
			// An owner slot that is found but is not composite has no child slots, so the call
			// names none.
			return owner == null ? byQualifiedName(context, call.getFeature()) : null;
		}
		return null;
	}

	protected ExecutionSlot byQualifiedName(ExecutionContext context, EObject element) {
		// A null element, or one without a qualified name, gives null rather than an exception.
		QualifiedName name = element == null ? null : nameProvider.getFullyQualifiedName(element);
		return name == null ? null : context.getSlot(name.toString());
	}

	protected ExecutionSlot _resolveByFeature(CompositeSlot slot, Event feature) {
		return slotByName(slot, feature.getName());
	}

	protected ExecutionSlot _resolveByFeature(CompositeSlot slot, Operation feature) {
		return slotByName(slot, feature.getName());
	}

	protected ExecutionSlot _resolveByFeature(CompositeSlot slot, Property feature) {
		return slotByName(slot, feature.getName());
	}

	/**
	 * Fallback for any other feature: only a named element can match a slot by name; anything else
	 * gives null.
	 */
	protected ExecutionSlot _resolveByFeature(CompositeSlot slot, EObject feature) {
		return feature instanceof NamedElement ? slotByName(slot, ((NamedElement) feature).getName()) : null;
	}

	/**
	 * The slot of the composite (of the referenced composite for a reference slot) with the name.
	 */
	protected ExecutionSlot slotByName(CompositeSlot slot, String name) {
		CompositeSlot owner = slot;
		// A reference slot whose target is not composite is searched itself.
		if (slot instanceof ReferenceSlot && ((ReferenceSlot) slot).getReference() instanceof CompositeSlot) {
			owner = (CompositeSlot) ((ReferenceSlot) slot).getReference();
		}
		for (ExecutionSlot child : owner.getSlots()) {
			// The first child with the name wins. A null name matches no child.
			if (name != null && name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The specific types are tested before the EObject fallback, so events, operations and
	 * properties reach their own overloads. resolveSlot checks the feature for null first, so the
	 * throw is reached only from other callers.
	 */
	protected ExecutionSlot resolveByFeature(CompositeSlot slot, EObject feature) {
		if (feature instanceof Event) {
			return _resolveByFeature(slot, (Event) feature);
		} else if (feature instanceof Operation) {
			return _resolveByFeature(slot, (Operation) feature);
		} else if (feature instanceof Property) {
			return _resolveByFeature(slot, (Property) feature);
		} else if (feature != null) {
			return _resolveByFeature(slot, feature);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(slot, feature).toString());
		}
	}
}
