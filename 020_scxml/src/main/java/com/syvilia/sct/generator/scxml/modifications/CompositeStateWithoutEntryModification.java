package com.syvilia.sct.generator.scxml.modifications;

import com.google.common.collect.Iterables;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Gives each region of a composite state that has no default entry one leading to the region's
 * first state. Without an initial, SCXML enters a state's first child, which may be a choice or
 * another pseudostate written as a state.
 */
public class CompositeStateWithoutEntryModification implements IModification {

	@Override
	public void modify(Statechart statechart) {
		for (State state : EcoreUtil2.eAllOfType(statechart, State.class)) {
			for (Region region : state.getRegions()) {
				// The first state in vertex order is chosen. A region with no state at all is
				// skipped.
				State first = IterableExtensions.head(Iterables.filter(region.getVertices(), State.class));
				if (first != null && !IterableExtensions.exists(region.getVertices(), CompositeStateWithoutEntryModification::isDefaultEntry)) {
					Entry entry = SGraphFactory.eINSTANCE.createEntry();
					Transition transition = SGraphFactory.eINSTANCE.createTransition();
					entry.getOutgoingTransitions().add(transition);
					transition.setTarget(first);
					// Index 0 puts the entry ahead of every other vertex in the region.
					region.getVertices().add(0, entry);
				}
			}
		}
	}

	/**
	 * An initial entry without a name or named "default".
	 */
	public static boolean isDefaultEntry(final Vertex vertex) {
		// A named entry (# >name) does not count, so a region with only named entries still gets a
		// default.
		return vertex instanceof Entry && ((Entry) vertex).getKind() == EntryKind.INITIAL
				&& (StringExtensions.isNullOrEmpty(vertex.getName()) || "default".equals(vertex.getName()));
	}
}
