package com.syvilia.sct.simulation.core.coverage;

import org.eclipse.emf.ecore.EObject;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

/**
 * Builds the measurement tree of a statechart, without measures: the statechart's measurement holds
 * one for each of its regions, a region's one for each of its states, a state's one for each of the
 * transitions leaving it and for each of its own regions. Pseudo states (entries, choices, exits,
 * synchronizations) and the transitions leaving them are left out: a run passes them on its way, a
 * simulation reports only the states it enters and the transitions it takes from states.
 */
public class StatechartMeasurementBuilder {

	public Measurement buildMeasurement(Statechart statechart) {
		Measurement measurement = measurement(statechart);
		addRegions(measurement, statechart);
		return measurement;
	}

	protected void addRegions(Measurement parent, CompositeElement composite) {
		for (Region region : composite.getRegions()) {
			Measurement regionMeasurement = measurement(region);
			// The region's measurement is attached before it is filled. Children keep the model's
			// order of regions and vertices.
			parent.getChildren().add(regionMeasurement);
			for (Vertex vertex : region.getVertices()) {
				if (vertex instanceof RegularState) {
					Measurement stateMeasurement = measurement(vertex);
					regionMeasurement.getChildren().add(stateMeasurement);
					for (Transition transition : vertex.getOutgoingTransitions()) {
						// Among a state's children, its outgoing transitions come before its own
						// regions.
						stateMeasurement.getChildren().add(measurement(transition));
					}
					// Composite states recurse, so a nested region hangs under the state that
					// holds it.
					if (vertex instanceof CompositeElement) {
						addRegions(stateMeasurement, (CompositeElement) vertex);
					}
				}
			}
		}
	}

	protected Measurement measurement(EObject subject) {
		Measurement measurement = new Measurement();
		measurement.setSubject(subject);
		// Every subject must be a NamedElement or this cast throws; the name itself may be null.
		measurement.setName(((NamedElement) subject).getName());
		return measurement;
	}
}
