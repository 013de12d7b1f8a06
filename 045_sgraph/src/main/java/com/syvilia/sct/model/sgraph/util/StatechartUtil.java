package com.syvilia.sct.model.sgraph.util;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * Relates types derived from statecharts (a statechart's type, its state enumeration and their
 * members, traced to their origin with OriginTracing) back to the statecharts. Such types stand
 * for other statechart instances: multi state machines.
 */
public class StatechartUtil {

	@Inject
	protected OriginTracing originTracing;

	/**
	 * The statechart the element was derived from: the first statechart on its chain of traced
	 * origins (e.g. a state enumeration or statechart type gives its statechart), or null. The
	 * element's containers do not count.
	 */
	public Statechart getOriginStatechart(EObject element) {
		Object current = element;
		// The visited set ends a cycle of origins. The loop also stops when an origin is not an
		// EObject, for example null.
		Set<Object> visited = new LinkedHashSet<>();
		while (current instanceof EObject && visited.add(current)) {
			if (current instanceof Statechart) {
				return (Statechart) current;
			}
			current = originTracing.origin((EObject) current);
		}
		return null;
	}

	/**
	 * True if the element was derived from a statechart; false for null.
	 */
	public boolean isOriginStatechart(EObject element) {
		return getOriginStatechart(element) != null;
	}

	/**
	 * The state the element (a state enumerator) was derived from, or null. The result type is
	 * chosen by the caller: an enumerator traced to a final state is not a State.
	 */
	@SuppressWarnings("unchecked")
	public <T extends RegularState> T getOriginState(EObject element) {
		// Only the direct origin is checked, not the whole chain.
		Object origin = element == null ? null : originTracing.origin(element);
		// The cast is unchecked. If T is wrong, a ClassCastException shows up where the caller
		// uses the result.
		return origin instanceof RegularState ? (T) origin : null;
	}

	/**
	 * True if the element is a type derived from a statechart or lies inside one, e.g. a variable
	 * of another statechart's type or its state enumeration. Elements of statecharts themselves
	 * are not.
	 */
	public boolean isMultiSM(EObject element) {
		EObject current = element;
		// The walk stops at the first statechart container, so types declared inside a statechart
		// are not counted.
		while (current != null && !(current instanceof Statechart)) {
			// a root type traced to a statechart is that statechart's own execution model, not
			// another statechart's type, which sits in its type description package
			if (current instanceof Type && current.eContainer() != null && getOriginStatechart(current) != null) {
				return true;
			}
			current = current.eContainer();
		}
		return false;
	}

	/**
	 * The statecharts whose types are used anywhere inside the owner, each once, in the order
	 * found.
	 */
	public Set<Statechart> referencedStatecharts(EObject owner) {
		Set<Statechart> result = new LinkedHashSet<>();
		if (owner == null) {
			return result;
		}
		// eAllContents leaves out the owner itself.
		owner.eAllContents().forEachRemaining(element -> {
			if (element instanceof TypeSpecifier) {
				// A specifier without a type gives null here, which is not an EObject, so it adds
				// nothing.
				Statechart statechart = getOriginStatechart(((TypeSpecifier) element).getType());
				if (statechart != null) {
					result.add(statechart);
				}
			}
		});
		return result;
	}
}
