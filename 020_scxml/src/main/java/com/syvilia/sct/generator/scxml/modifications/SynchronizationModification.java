package com.syvilia.sct.generator.scxml.modifications;

import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.Guard;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.StextFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Lets a synchronization that joins transitions fire only when all their source states are
 * active: each incoming transition is guarded by the other sources being active, e.g. A --e--> sync
 * and B --e--> sync become A --e [In('B')]--> sync and B --e [In('A')]--> sync. A fork needs no
 * rewrite, the generator leaves the synchronization by one transition to all its targets.
 */
public class SynchronizationModification implements IModification {

	@Extension
	protected static ExpressionsFactory _expressionsFactory = ExpressionsFactory.eINSTANCE;

	@Override
	public void modify(Statechart statechart) {
		for (Synchronization sync : EcoreUtil2.eAllOfType(statechart, Synchronization.class)) {
			// This works on a snapshot of the incoming transitions.
			List<Transition> incoming = new ArrayList<>(sync.getIncomingTransitions());
			for (Transition transition : incoming) {
				for (Transition other : incoming) {
					// Only a regular state can be referenced as active. A pseudostate source adds
					// no condition.
					if (other != transition && other.getSource() instanceof RegularState) {
						ActiveStateReferenceExpression active = StextFactory.eINSTANCE.createActiveStateReferenceExpression();
						// A new expression is made for each pair because one EMF object can sit in
						// only one guard.
						active.setValue((RegularState) other.getSource());
						// With n sources, each transition gets n-1 conditions. For A, B and C, A's
						// guard becomes (In(B)) && In(C).
						this.addGuard(transition, active);
					}
				}
			}
		}
	}

	/**
	 * A guard the transition has already is kept in parentheses before the condition.
	 */
	public void addGuard(final Transition transition, final Expression condition) {
		if (!(transition.getTrigger() instanceof ReactionTrigger)) {
			// A missing trigger, or one of another kind, is replaced by an empty ReactionTrigger.
			transition.setTrigger(_expressionsFactory.createReactionTrigger());
		}
		ReactionTrigger trigger = (ReactionTrigger) transition.getTrigger();
		if (trigger.getGuard() == null) {
			trigger.setGuard(_expressionsFactory.createGuard());
			trigger.getGuard().setExpression(condition);
		} else {
			Guard guard = trigger.getGuard();
			ParenthesizedExpression own = _expressionsFactory.createParenthesizedExpression();
			// The old expression moves into the parentheses and is not copied.
			own.setExpression(guard.getExpression());
			LogicalAndExpression and = _expressionsFactory.createLogicalAndExpression();
			and.setLeftOperand(own);
			and.setRightOperand(condition);
			guard.setExpression(and);
		}
	}
}
