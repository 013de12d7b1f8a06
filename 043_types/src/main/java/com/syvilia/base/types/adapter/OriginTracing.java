package com.syvilia.base.types.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Records from which objects a model element was derived. The traces are kept in an adapter on
 * the element, in the order they were added.
 */
public class OriginTracing {

	public static class OriginTrace extends AdapterImpl {

		protected final List<Object> origins = new ArrayList<>();

		public List<Object> getOrigins() {
			return origins;
		}

		/**
		 * Lets getExistingAdapter find the trace by its class, so each element keeps a single
		 * trace list.
		 */
		@Override
		public boolean isAdapterForType(Object type) {
			return type == OriginTrace.class;
		}
	}

	/**
	 * Adds origin as a trace of element and returns element.
	 */
	public <T extends EObject> T traceOrigin(T element, Object origin) {
		OriginTrace trace = (OriginTrace) EcoreUtil.getExistingAdapter(element, OriginTrace.class);
		// The adapter is created on the first trace only.
		if (trace == null) {
			trace = new OriginTrace();
			element.eAdapters().add(trace);
		}
		trace.getOrigins().add(origin);
		return element;
	}

	/**
	 * All traces of the element, first added first; empty if it has none.
	 */
	public List<Object> getOriginTraces(EObject element) {
		if (element == null) {
			return Collections.emptyList();
		}
		OriginTrace trace = (OriginTrace) EcoreUtil.getExistingAdapter(element, OriginTrace.class);
		// A read-only view, so it also shows origins added later.
		return trace == null ? Collections.emptyList() : Collections.unmodifiableList(trace.getOrigins());
	}

	/**
	 * The first traced origin of the element, or null.
	 */
	public Object origin(EObject element) {
		List<Object> traces = getOriginTraces(element);
		return traces.isEmpty() ? null : traces.get(0);
	}

	/**
	 * Follows the first origin of each element until an element without origin is reached. An
	 * element without origin is its own source.
	 */
	public Object originSource(EObject element) {
		Object source = element;
		Object origin = origin(element);
		// Stops at an element that names itself as its origin.
		while (origin != null && origin != source) {
			source = origin;
			// An origin that is not an EObject ends the chain and is returned as the source.
			origin = origin instanceof EObject ? origin((EObject) origin) : null;
		}
		return source;
	}
}
