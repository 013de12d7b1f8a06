/*
 * Hands the whole statechart to the injected EventProcessing's transformEventValueAcces call; this
 * step does nothing else and returns nothing.
 */
package com.syvilia.sct.generator.scxml.modifications;

import com.google.inject.Inject;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sgraph.Statechart;

public class EventValueModification implements IModification {

	@Inject
	private EventProcessing processing;

	@Override
	public void modify(Statechart statechart) {
		processing.transformEventValueAcces(statechart);
	}

}
