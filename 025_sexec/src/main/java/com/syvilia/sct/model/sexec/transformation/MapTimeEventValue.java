package com.syvilia.sct.model.sexec.transformation;

import org.eclipse.emf.ecore.util.EcoreUtil;

import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.TimeEvent;

/**
 * The value a time event is scheduled with, as a meta property of the time event
 * (<code>timeValue</code>, an integer initialized with the time trigger's value expression).
 */
@Singleton
public class MapTimeEventValue {

	/**
	 * Name of the meta property and of the feature the concept is registered under.
	 */
	public static final String TIME_VALUE = "timeValue";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected OriginTracing originTracing;

	/**
	 * Builds an integer variable for the time event. Its initial value comes from the
	 * TimeEventSpec traced as origin; for any other origin or a null value it has none.
	 */
	protected final ConceptModel.Concept<TimeEvent, Property> timeValueConcept = ConceptModel
			.<TimeEvent, Property> featureConcept(TimeEvent.class, Property.class, TIME_VALUE, (TimeEvent timeEvent) -> {
				Object origin = originTracing.origin(timeEvent);
				Property value = typeBuilder._variable(TIME_VALUE, typeBuilder._integer());
				if (origin instanceof TimeEventSpec && ((TimeEventSpec) origin).getValue() != null) {
					// Copied because an EMF object can have only one container; the spec keeps its
					// own value expression.
					value.setInitialValue(EcoreUtil.copy(((TimeEventSpec) origin).getValue()));
				}
				return typeBuilder._synthetic(value);
			});

	public Property scheduleTimeValue(TimeEvent timeEvent) {
		return timeValueConcept.define(timeEvent);
	}
}
