package com.syvilia.sct.model.sexec.concepts;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * The processing of events between cycles: clearing the raised in events after a cycle
 * (<code>clearInEvents</code>, one <code>clear</code> meta operation per event), and the value of
 * an event as a meta property <code>value</code> of the event, which reads as <code>valueof(e)</code>.
 */
@Singleton
public class EventProcessing {

	public static final String CLEAR = "clear";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	@Inject
	protected SexecBuilder sexec;

	@Inject
	protected SExecExtensions sExecExtensions;

	/**
	 * One clear operation per event, created on the first define call; later calls for the same
	 * event give the same operation, so each clear step refers to it.
	 */
	protected final ConceptModel.Concept<Event, Operation> clearEventConcept = ConceptModel
			.<Event, Operation> featureConcept(Event.class, Operation.class, CLEAR,
					(Event event) -> typeBuilder._synthetic(typeBuilder._op(CLEAR, typeBuilder._void())));

	protected final ConceptModel.Concept<Event, Property> eventValueConcept = ConceptModel
			.<Event, Property> featureConcept(Event.class, Property.class, SexecNames.VALUE, (Event event) -> {
				// The type specifier is copied because an EMF object has only one container;
				// handing over the event's own one would move it out of the event. An event
				// without a type gives a value property without a type.
				Property value = typeBuilder._variable(SexecNames.VALUE,
						event.getTypeSpecifier() == null ? null : EcoreUtil.copy(event.getTypeSpecifier()));
				return typeBuilder._synthetic(value);
			});

	protected final ConceptModel.Concept<ExecutionFlow, Method> clearInEventsConcept = ConceptModel
			.<ExecutionFlow, Method> featureConcept(ExecutionFlow.class, Method.class, SexecNames.CLEAR_IN_EVENTS,
					(ExecutionFlow flow) -> {
						Method method = sexec._method(SexecNames.CLEAR_IN_EVENTS);
						typeBuilder._protected(method);
						Sequence body = sexec._sequence(SexecNames.CLEAR_IN_EVENTS);
						// Steps follow getIncomingEvents: scope order, then declaration order.
						// When reached through defineFeatures the flow has at least one in event,
						// so the body is never empty.
						for (Event event : sExecExtensions.getIncomingEvents(flow)) {
							body.getSteps().add(sexec._execution(exprBuilder._meta(exprBuilder._ref(event), clearEvent(event))));
						}
						method.setBody(body);
						return method;
					});

	/**
	 * Defines <code>clearInEvents</code> if the flow has in events.
	 */
	public void defineFeatures(ExecutionFlow flow) {
		// Without in events no clearInEvents is defined, and clearInEvents(flow) then gives null;
		// the run cycle skips the clear step in that case.
		if (!sExecExtensions.getIncomingEvents(flow).isEmpty()) {
			clearInEventsConcept.define(flow);
		}
	}

	/**
	 * The flow's method that clears its in events, or null if it has none.
	 */
	public Method clearInEvents(ExecutionFlow flow) {
		// Only looks up. Call defineFeatures first, or this gives null even for a flow that has in
		// events.
		return clearInEventsConcept.definition(flow);
	}

	/**
	 * The meta operation that resets the event to not raised.
	 */
	public Operation clearEvent(Event event) {
		return clearEventConcept.define(event);
	}

	/**
	 * The meta property that holds the event's value.
	 */
	public Property eventValue(Event event) {
		return eventValueConcept.define(event);
	}

	/**
	 * Replaces each access to the event's value meta property (<code>e.@value</code>) in the statechart
	 * with <code>valueof(e)</code>, so the value of an event is read one way.
	 */
	public void transformEventValueAcces(Statechart statechart) {
		// eAllOfType gathers the matches into a list before the loop, so replacing nodes in the
		// tree does not disturb the iteration.
		for (MetaCall access : EcoreUtil2.eAllOfType(statechart, MetaCall.class)) {
			Event event = sExecExtensions.event(sExecExtensions.definition(access.getOwner()));
			// Compared by identity with the value property defined for this event. Since
			// definition does not create it, accesses to an event whose value property was never
			// requested are left as they are.
			if (event != null && access.getFeature() == eventValueConcept.definition(event)) {
				EventValueReferenceExpression value = ExpressionsFactory.eINSTANCE.createEventValueReferenceExpression();
				// Setting the owner here moves it out of the meta call, because EMF allows one
				// container; the meta call is then swapped out as a whole.
				value.setValue(access.getOwner());
				EcoreUtil.replace(access, value);
			}
		}
	}
}
