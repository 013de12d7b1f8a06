package com.syvilia.sct.model.sexec.transformation;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.SexecFactory;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

/**
 * Maps the elements of statecharts to the elements of their flows. Each statechart element has at
 * most one counterpart; asking again gives the same one. The transformation records the
 * counterparts it makes (copied declarations, states, regions, ...) with {@link #map}.
 */
@Singleton
public class SexecElementMapping {

	/**
	 * OriginTracing links each made flow back to its statechart, on top of the source element set
	 * below.
	 */
	@Inject
	protected OriginTracing originTracing;

	/**
	 * Keyed by identity: a statechart element maps to one counterpart per instance, whatever
	 * equals says.
	 */
	protected final Map<EObject, EObject> mapping = new IdentityHashMap<>();

	/**
	 * The flow of the statechart; made (empty, named after it) on first request.
	 */
	public synchronized ExecutionFlow create(Statechart statechart) {
		// Only a flow may ever be mapped to a statechart; anything else put there with map makes
		// this cast throw.
		ExecutionFlow flow = (ExecutionFlow) mapping.get(statechart);
		if (flow == null) {
			flow = SexecFactory.eINSTANCE.createExecutionFlow();
			flow.setName(statechart.getName());
			flow.setSourceElement(statechart);
			originTracing.traceOrigin(flow, statechart);
			// Recorded before returning, so every later call for the same statechart gives this
			// very flow.
			mapping.put(statechart, flow);
		}
		return flow;
	}

	/**
	 * The flow's copy of a variable of a statechart, or null if its statechart has not been
	 * transformed.
	 */
	public synchronized VariableDefinition create(VariableDefinition variable) {
		EObject mapped = mapping.get(variable);
		// A counterpart of another type gives null, as an unmapped variable does, instead of a
		// cast error.
		return mapped instanceof VariableDefinition ? (VariableDefinition) mapped : null;
	}

	/**
	 * The counterpart of the element, or null.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends EObject> T get(EObject source) {
		return (T) mapping.get(source);
	}

	/**
	 * Mapping a source again replaces its earlier counterpart. The target is returned so a step
	 * can create, map and use it in one expression.
	 */
	public synchronized <T extends EObject> T map(EObject source, T target) {
		mapping.put(source, target);
		return target;
	}

	/**
	 * Drops the counterparts of the statechart and its elements, so that it is transformed anew.
	 */
	public synchronized void forget(Statechart statechart) {
		mapping.remove(statechart);
		// eAllContents walks every nested element, so states, regions and declarations lose their
		// counterparts along with the flow.
		statechart.eAllContents().forEachRemaining(mapping::remove);
	}
}
