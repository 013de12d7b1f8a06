package com.garvolio.create.base.model.core;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;

/**
 * The operations every event has in generated code, as meta features of the event: storing a
 * raised event (with its value) and activating a stored event so that the state machine sees it.
 */
@Singleton
public class EventModel {

	public static final String STORE_EVENT = "store";
	public static final String ACTIVATE_EVENT = "activate";
	public static final String VALUE_PARAMETER = "value";

	@Inject
	protected TypeBuilder typeBuilder;

	/**
	 * The lambda reads typeBuilder when it runs, not when the field is initialised. The concept
	 * therefore works once injection has set typeBuilder.
	 */
	protected final ConceptModel.Concept<Event, Operation> storeEventConcept = ConceptModel
			.<Event, Operation> featureConcept(Event.class, Operation.class, STORE_EVENT, (Event event) -> {
				Operation store = typeBuilder._op(STORE_EVENT, typeBuilder._void());
				// An event without a type gets a store operation with no value parameter.
				if (event.getTypeSpecifier() != null) {
					typeBuilder._param(store, VALUE_PARAMETER, typeBuilder.copy(event.getTypeSpecifier()));
				}
				return typeBuilder._synthetic(store);
			});

	/**
	 * Activate never takes a parameter.
	 */
	protected final ConceptModel.Concept<Event, Operation> activateEventConcept = ConceptModel
			.<Event, Operation> featureConcept(Event.class, Operation.class, ACTIVATE_EVENT,
					(Event event) -> typeBuilder._synthetic(typeBuilder._op(ACTIVATE_EVENT, typeBuilder._void())));

	public ConceptModel.Concept<Event, Operation> getStoreEventConcept() {
		return storeEventConcept;
	}

	public ConceptModel.Concept<Event, Operation> getActivateEventConcept() {
		return activateEventConcept;
	}
}
