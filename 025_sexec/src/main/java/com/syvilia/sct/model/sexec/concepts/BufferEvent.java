package com.syvilia.sct.model.sexec.concepts;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;

/**
 * The properties of an event buffer that stand for buffered events.
 */
@Singleton
public class BufferEvent {

	@Inject
	protected EventBuffer eventBuffer;

	/**
	 * True only for a property whose container is a complex type annotated as an event buffer.
	 */
	public boolean isBufferEvent(EObject it) {
		return it instanceof Property && it.eContainer() instanceof ComplexType
				&& eventBuffer.isEventBuffer((ComplexType) it.eContainer());
	}
}
