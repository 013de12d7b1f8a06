package com.syvilia.sct.generator.scxml.modifications;

import com.syvilia.base.expressions.expressions.EventSpec;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.sct.model.sgraph.Reaction;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.stext.LocalReaction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Splits each transition or local reaction on several events, e.g. a, b [g] / x, into one for each
 * event with the same guard and actions, because an SCXML transition names one event. The copies
 * follow the original, so the order of priority stays.
 */
public class TransitionMultipleEventModification implements IModification {

	@Override
	public void modify(Statechart statechart) {
		// Reactions are collected before splitting, so the copies added in the loop are not
		// visited. They hold one event each anyway.
		List<Reaction> reactions = new ArrayList<>(EcoreUtil2.eAllOfType(statechart, Transition.class));
		reactions.addAll(EcoreUtil2.eAllOfType(statechart, LocalReaction.class));
		for (Reaction reaction : reactions) {
			if (reaction.getTrigger() instanceof ReactionTrigger && ((ReactionTrigger) reaction.getTrigger()).getTriggers().size() > 1) {
				this.split(reaction);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void split(final Reaction reaction) {
		// This is the list that holds the reaction, so each copy is placed right behind it.
		EList<EObject> siblings = (EList<EObject>) reaction.eContainer().eGet(reaction.eContainingFeature());
		EList<EventSpec> events = ((ReactionTrigger) reaction.getTrigger()).getTriggers();
		int index = siblings.indexOf(reaction);
		for (int i = 1; i < events.size(); i++) {
			Reaction copy = EcoreUtil.copy(reaction);
			EList<EventSpec> copyEvents = ((ReactionTrigger) copy.getTrigger()).getTriggers();
			// Copy i keeps only event i. For a, b, c, the copies for b and c go to index+1 and
			// index+2, and the original keeps a.
			copyEvents.retainAll(List.of(copyEvents.get(i)));
			// The copier leaves the target unset, as it is a reference with an opposite.
			if (reaction instanceof Transition) {
				((Transition) copy).setTarget(((Transition) reaction).getTarget());
			}
			siblings.add(index + i, copy);
		}
		// The original is trimmed last, because the loop reads its size and its events.
		events.retainAll(List.of(events.get(0)));
	}
}
