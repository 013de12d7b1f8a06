package com.syvilia.sct.domain.java.ui.simulation;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer.InferenceResult;
import com.syvilia.sct.domain.java.resource.JavaResource;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.simulation.core.sexec.container.ComplexTypeAwareContextInitializer;

/**
 * The slots of the Java domain's execution flows: a variable of a Java class (a type of a JavaResource)
 * gets a {@link JavaObjectSlot}, whose slots are the fields and methods of the Java object it holds.
 */
public class JavaDomainExecutionContextInitializer extends ComplexTypeAwareContextInitializer {

	@Override
	protected ExecutionSlot transformByType(Type type, Declaration element, InferenceResult inferenceResult) {
		// The origin type is tested rather than the type itself.
		Type origin = type == null ? null : type.getOriginType();
		// Enumerations are complex types too but stay with the superclass. Only properties of a
		// Java class type get an object slot.
		if (element instanceof Property && origin instanceof ComplexType && !(origin instanceof EnumerationType)
				&& origin.eResource() instanceof JavaResource) {
			JavaObjectSlot slot = new JavaObjectSlot();
			// The type system is set before describe and before the value is set.
			slot.setTypeSystem(_iTypeSystem);
			describe(slot, element, type);
			slot.setValue(value(initialValueProvider.getInitialValue(element)));
			return slot;
		}
		return super.transformByType(type, element, inferenceResult);
	}
}
