/*
 * Builds read-only reference slots for pointer-typed elements. The weak_ptr, unique_ptr and
 * shared_ptr variants all go through the same pointer method. Each slot takes its type from the
 * first binding of the inferred element type, along with the element's simple and fully qualified
 * names.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.interpreter.context.BuiltInTypeContextInitializer;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("restriction")
public class CBuiltInTypeContextInitializer extends BuiltInTypeContextInitializer {

	@Extension
	protected SRuntimeFactory factory = SRuntimeFactory.eINSTANCE;
	
	@Inject
	@Extension
	private ITypeSystemInferrer _iTypeSystemInferrer;
	
	@Inject
	@Extension
	private IQualifiedNameProvider _iQualifiedNameProvider;

	public ReferenceSlot createSlotForWeak_ptr(final TypedElement it, final IExecutionContextInitializer initializer) {
		return createSlotForPointer(it, initializer);
	}

	public ReferenceSlot createSlotForUnique_ptr(final TypedElement it, final IExecutionContextInitializer initializer) {
		return createSlotForPointer(it, initializer);
	}
	
	public ReferenceSlot createSlotForShared_ptr(final TypedElement it, final IExecutionContextInitializer initializer) {
		return createSlotForPointer(it, initializer);
	}
	
	public ReferenceSlot createSlotForPointer(final TypedElement element, final IExecutionContextInitializer initializer) {
		final ReferenceSlot referenceSlot = factory.createReferenceSlot();
		final Procedures.Procedure1<ReferenceSlot> _function = (ReferenceSlot it) -> {
			// head returns null when inference yields no bindings, so the slot's type stays null
			// and no error is raised.
			ITypeSystemInferrer.InferenceResult head = IterableExtensions.head(_iTypeSystemInferrer.infer(element).getBindings());
			Type type = null;
			if (head != null) {
				type = head.getType();
			}
			it.setType(type);
			// The element must be a NamedElement; any other TypedElement makes this cast throw a
			// ClassCastException.
			it.setName(((NamedElement) element).getName());
			// getFullyQualifiedName must return non-null for the element, or toString throws here.
			it.setFqName(_iQualifiedNameProvider.getFullyQualifiedName(element).toString());
			it.setWritable(false);
		};
		// operator_doubleArrow applies the lambda to the new slot and returns that same slot.
		return ObjectExtensions.<ReferenceSlot>operator_doubleArrow(referenceSlot, _function);
	}
	
}
