package com.syvilia.sct.model.sexec.extensions;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * The type semantics of execution models: state machines (flows and the types made from
 * statecharts) and types annotated as reference types are accessed by reference.
 */
public class SexecTypeSemantics implements ITypeSemantics {

	@Inject
	protected ITypeSystem typeSystem;

	@Inject
	protected TypeAnnotations typeAnnotations;

	@Inject
	protected OriginTracing originTracing;

	@Override
	public boolean isBuiltInType(Type type) {
		// Null is never a built-in type.
		return type != null && typeSystem.isBuiltInType(type);
	}

	@Override
	public boolean isReferenceType(Type type) {
		// Null is never a reference type.
		if (type == null) {
			return false;
		}
		Type originType = type.getOriginType();
		// The originType != type guard keeps a type that is its own origin from recursing forever;
		// any other origin is checked recursively.
		return type instanceof ExecutionFlow || typeAnnotations.isReferenceTypeAnnotated(type)
				|| (originType != null && originType != type && isReferenceType(originType))
				|| (type instanceof ComplexType && originTracing.origin(type) instanceof Statechart);
	}
}
