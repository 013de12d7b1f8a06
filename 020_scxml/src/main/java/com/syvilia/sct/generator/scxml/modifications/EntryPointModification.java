package com.syvilia.sct.generator.scxml.modifications;

import com.google.common.collect.Iterables;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.EntryPointSpec;

import java.util.Objects;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Redirects each transition that enters a composite state through a named entry (# >name) to where
 * that entry's transition goes, because SCXML enters a state only by its initial. The entry
 * transition's actions run after the transition's own.
 */
public class EntryPointModification implements IModification {

	@Override
	public void modify(Statechart statechart) {
		for (Transition transition : EcoreUtil2.eAllOfType(statechart, Transition.class)) {
			EntryPointSpec spec = IterableExtensions.head(Iterables.filter(transition.getProperties(), EntryPointSpec.class));
			// Only a transition into a State is redirected, because the other method casts the
			// target to State.
			if (spec != null && transition.getTarget() instanceof State) {
				this.modify(transition, spec.getEntrypoint());
			}
		}
	}

	/**
	 * An unknown entry name, or an entry without a transition, leaves the transition unchanged. The
	 * name "default" also finds an unnamed entry.
	 */
	protected void modify(final Transition transition, final String name) {
		Entry entry = null;
		for (Region region : ((State) transition.getTarget()).getRegions()) {
			for (Entry candidate : Iterables.filter(region.getVertices(), Entry.class)) {
				// The first match wins, in region order and then vertex order. Later entries with
				// the same name are ignored.
				if (entry == null && (Objects.equals(candidate.getName(), name)
						|| "default".equals(name) && StringExtensions.isNullOrEmpty(candidate.getName()))) {
					entry = candidate;
				}
			}
		}
		if (entry == null || entry.getOutgoingTransitions().isEmpty()) {
			return;
		}
		// Only the target and the actions of the entry's first transition are taken over. Its
		// trigger and guard are not.
		Transition entryTransition = entry.getOutgoingTransitions().get(0);
		Vertex target = entryTransition.getTarget();
		// The entry itself stays in the region.
		transition.setTarget(target);
		// The effect is assumed to be a ReactionEffect or null.
		ReactionEffect effect = (ReactionEffect) entryTransition.getEffect();
		// The entry's actions are copied, since more transitions can enter through the same entry.
		if (effect != null) {
			if (transition.getEffect() == null) {
				transition.setEffect(EcoreUtil.copy(effect));
			} else {
				((ReactionEffect) transition.getEffect()).getActions().addAll(EcoreUtil.copyAll(effect.getActions()));
			}
		}
	}
}
