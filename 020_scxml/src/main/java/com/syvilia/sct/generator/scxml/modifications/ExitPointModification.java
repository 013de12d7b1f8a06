/*
 * Removes exit vertices from the flow by joining each transition that ends in an exit with the
 * matching trigger-less transition leaving the enclosing state. modify gathers every transition
 * into an exit. The per-transition modify then retargets each one to the outer transition's
 * target, merges the outer effect into it and records the outer transition in a shared set. The
 * recorded outer transitions are removed only after all joins are done.
 */
package com.syvilia.sct.generator.scxml.modifications;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.types.Effect;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.sgraph.util.SgraphExtensions;
import com.syvilia.sct.model.stext.concepts.ExitTransition;
import com.syvilia.sct.model.stext.stext.ExitPointSpec;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

public class ExitPointModification implements IModification {

	@Inject
	@Extension
	protected SgraphExtensions _sgraphExtensions;

	@Inject
	@Extension
	protected ExitTransition _exitTransition;

	@Override
	public void modify(Statechart statechart) {
		Function1<Transition, Boolean> isExit = (Transition it) -> {
			return (it.getTarget() instanceof Exit);
		};
		// The matches are copied into a list before any change, so the walk over the model's
		// contents ends before any target is rewritten.
		List<Transition> transitions = IteratorExtensions
				.<Transition> toList(IteratorExtensions.<Transition> filter(Iterators.<Transition> filter(
						statechart.eAllContents(), Transition.class), isExit));
		// A set, because one outer transition can be matched by several inner transitions; it must
		// be removed only once, and only after every join that needs it has read its target and
		// effect.
		final HashSet<Transition> deleteMe = CollectionLiterals.<Transition> newHashSet();
		final Consumer<Transition> _function = (Transition it) -> {
			this.modify(it, deleteMe);
		};
		transitions.forEach(_function);
		deleteMe.forEach((Transition t) -> {
			EcoreUtil.remove(t);
		});
	}

	/**
	 * Returns the result of the action merge, or false when nothing was merged, and the caller
	 * ignores it. The cast below needs the exit's region to belong to a vertex.
	 */
	protected Boolean modify(final Transition transition, final Set<Transition> exitTransitions) {
		boolean _xblockexpression = false;
		{
			Vertex _target = transition.getTarget();
			final Exit exit = ((Exit) _target);
			String _xifexpression = null;
			// An unnamed exit is treated as the exit point called default; for example, an exit
			// named "" matches an outer transition whose exit point spec says default.
			boolean _isEmpty = exit.getName().isEmpty();
			if (_isEmpty) {
				_xifexpression = "default";
			} else {
				_xifexpression = exit.getName();
			}
			final String realName = _xifexpression;
			Region _parentRegion = exit.getParentRegion();
			CompositeElement _composite = _parentRegion.getComposite();
			EList<Transition> _outgoingTransitions = ((Vertex) _composite).getOutgoingTransitions();
			final Function1<Transition, Boolean> _function = (Transition t) -> {
				return Boolean.valueOf(((t.getTrigger() == null) && this.hasExitPoint(t, realName)));
			};
			Iterable<Transition> _filter = IterableExtensions.<Transition> filter(_outgoingTransitions, _function);
			Transition exitTrans = IterableExtensions.<Transition> head(_filter);
			// Fallback: when no outer transition names this exit, the trigger-less transition
			// whose exit point name is default is used instead. For example, an exit "err" on a
			// state that only has a default exit point joins that default transition.
			if ((exitTrans == null)) {
				Region _parentRegion_1 = exit.getParentRegion();
				CompositeElement _composite_1 = _parentRegion_1.getComposite();
				EList<Transition> _outgoingTransitions_1 = ((Vertex) _composite_1).getOutgoingTransitions();
				final Function1<Transition, Boolean> _function_1 = (Transition t) -> {
					return Boolean.valueOf(((t.getTrigger() == null) && this._exitTransition.exitPointName(t)
							.equals("default")));
				};
				Iterable<Transition> _filter_1 = IterableExtensions.<Transition> filter(_outgoingTransitions_1,
						_function_1);
				exitTrans = IterableExtensions.<Transition> head(_filter_1);
			}
			boolean _xifexpression_1 = false;
			// With no matching outer transition, the inner transition keeps pointing at the exit
			// and nothing is recorded for removal.
			if ((exitTrans != null)) {
				boolean _xblockexpression_1 = false;
				{
					Vertex _target_2 = exitTrans.getTarget();
					transition.setTarget(_target_2);
					exitTransitions.add(exitTrans);
					Effect _effect = exitTrans.getEffect();
					final ReactionEffect effect = ((ReactionEffect) _effect);
					boolean _xifexpression_2 = false;
					if ((effect != null)) {
						boolean _xblockexpression_2 = false;
						{
							Effect _effect_2 = transition.getEffect();
							final ReactionEffect fx = ((ReactionEffect) _effect_2);
							boolean _xifexpression_3 = false;
							// An inner transition without an effect takes the outer effect object.
							// Otherwise the outer actions are appended after the inner
							// transition's own actions.
							if ((fx == null)) {
								transition.setEffect(effect);
							} else {
								EList<Expression> _actions = fx.getActions();
								EList<Expression> _actions_1 = effect.getActions();
								_xifexpression_3 = Iterables.<Expression> addAll(_actions, _actions_1);
							}
							_xblockexpression_2 = _xifexpression_3;
						}
						_xifexpression_2 = _xblockexpression_2;
					}
					_xblockexpression_1 = _xifexpression_2;
				}
				_xifexpression_1 = _xblockexpression_1;
			}
			_xblockexpression = _xifexpression_1;
		}
		return _xblockexpression;
	}

	/**
	 * True when any ExitPointSpec property of the transition names the given exit point;
	 * Objects.equals lets a null exit point match only a null name.
	 */
	public boolean hasExitPoint(final Transition t, final String name) {
		final Iterable<ExitPointSpec> properties = Iterables.<ExitPointSpec> filter(t.getProperties(),
				ExitPointSpec.class);
		final Function1<ExitPointSpec, Boolean> _function = (ExitPointSpec it) -> {
			String _exitpoint = it.getExitpoint();
			return Boolean.valueOf(Objects.equals(_exitpoint, name));
		};
		return (!IterableExtensions.isEmpty(IterableExtensions.filter(properties, _function)));
	}
}
