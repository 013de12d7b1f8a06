/*
 * Inlines referenced submachines into the states that name them. modify visits every state that
 * has at least one submachine reference among its scope members and expands it in two steps.
 * First, all members of every scope of each referenced statechart are deep-copied into the state's
 * internal scope. Then each region of those statecharts is deep-copied into the state's own
 * regions. This class only adds copies and does not move elements out of the referenced
 * statecharts.
 */
package com.syvilia.sct.generator.scxml.modifications;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.SubchartDFS;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.StextFactory;
import com.syvilia.sct.model.stext.stext.SubmachineReferenceExpression;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

public class SubmachineModification implements IModification {

	@Inject
	@Extension
	private ExpressionExtensions expressionExtensions;

	@Override
	public void modify(Statechart statechart) {
		Function1<State, Boolean> _function = (State it) -> {
			int _length;
			Iterable<Expression> _submachineDefinitions = this.getSubmachineDefinitions(it);
			// unwrapArray turns the lazy definition iterable into an array only to count it; a
			// state passes with one or more submachine references.
			_length = ((Object[]) Conversions.unwrapArray(_submachineDefinitions, Object.class)).length;
			return Boolean.valueOf(_length > 0);
		};
		final Function1<State, Boolean> hasSubmachines = _function;
		final Procedure1<State> _function_1 = (State it) -> {
			this.expandSubmachine(it, statechart);
		};
		IteratorExtensions.<State> forEach(
				IteratorExtensions.<State> filter(Iterators.<State> filter(statechart.eAllContents(), State.class),
						hasSubmachines),
				_function_1);
	}

	public void expandSubmachine(final State state, final Statechart statechart) {
		this.mergeDataModel(state, statechart);
		this.mergeRegions(state, statechart);
	}

	/**
	 * Regions are appended in the order of the submachine references, and for each reference in
	 * the order its statechart lists them; for example, two references with two regions each add
	 * four regions.
	 */
	public void mergeRegions(final State state, final Statechart statechart) {
		Iterable<Expression> _submachineDefinitions = this.getSubmachineDefinitions(state);
		final Consumer<Expression> _function = (Expression submachine) -> {
			EObject _featureOrReference = this.expressionExtensions.featureOrReference(submachine);
			// The submachine expression must resolve to a Property for this cast; the chart used
			// is whatever SubchartDFS.getStatechart returns for it.
			Statechart _statechart = SubchartDFS.getStatechart(((Property) _featureOrReference));
			EList<Region> _regions = _statechart.getRegions();
			final Consumer<Region> _function_1 = (Region region) -> {
				EObject _clone = this.clone(region);
				EList<Region> _regions_1 = state.getRegions();
				_regions_1.add(((Region) _clone));
			};
			_regions.forEach(_function_1);
		};
		_submachineDefinitions.forEach(_function);
	}

	/**
	 * Copies of members from all referenced statecharts are collected first and then added
	 * together to the state's internal scope, which is looked up or created just once, after the
	 * loop.
	 */
	protected void mergeDataModel(final State state, final Statechart statechart) {
		final List<EObject> result = CollectionLiterals.<EObject> newArrayList();
		Iterable<Expression> _submachineDefinitions = this.getSubmachineDefinitions(state);
		final Consumer<Expression> _function = (Expression submachine) -> {
			EObject _featureOrReference = this.expressionExtensions.featureOrReference(submachine);
			Statechart _statechart = SubchartDFS.getStatechart(((Property) _featureOrReference));
			EList<Scope> _scopes = _statechart.getScopes();
			final Function1<Scope, EList<EObject>> _function_1 = (Scope s) -> {
				return s.getMembers();
			};
			Iterable<EObject> _flatten = Iterables
					.<EObject> concat(ListExtensions.<Scope, EList<EObject>> map(_scopes, _function_1));
			final Consumer<EObject> _function_2 = (EObject member) -> {
				EObject copy = this.clone(member);
				result.add(copy);
			};
			_flatten.forEach(_function_2);
		};
		_submachineDefinitions.forEach(_function);
		EList<EObject> _members = this.getInternalScope(state).getMembers();
		Iterables.<EObject> addAll(_members, result);
	}

	/**
	 * EcoreUtil.copy makes a deep copy of the object and everything it contains, so the source
	 * statechart keeps its own elements.
	 */
	public EObject clone(final EObject object) {
		return EcoreUtil.<EObject> copy(object);
	}

	/**
	 * Yields the submachine expression of every SubmachineReferenceExpression among the members of
	 * the state's scopes, in scope order. The result is lazy, so each caller walks the scopes
	 * again.
	 */
	protected Iterable<Expression> getSubmachineDefinitions(final State state) {
		EList<Scope> _scopes = state.getScopes();
		final Function1<Scope, EList<EObject>> _function = (Scope it) -> {
			return it.getMembers();
		};
		Iterable<Expression> _map = IterableExtensions.<SubmachineReferenceExpression, Expression> map(
				Iterables.<SubmachineReferenceExpression> filter(
						Iterables.<EObject> concat(ListExtensions.<Scope, EList<EObject>> map(_scopes, _function)),
						SubmachineReferenceExpression.class),
				(SubmachineReferenceExpression it) -> {
					return it.getSubmachine();
				});
		return _map;
	}

	/**
	 * Returns the state's first InternalScope, or appends a new one to the state's scopes and
	 * returns it, so copied members always have a scope to go into.
	 */
	protected Scope getInternalScope(final State state) {
		Scope _elvis = null;
		EList<Scope> _scopes = state.getScopes();
		Scope _findFirst = IterableExtensions.<Scope> findFirst(_scopes, (Scope it) -> {
			return (it instanceof InternalScope);
		});
		if (_findFirst != null) {
			_elvis = _findFirst;
		} else {
			Scope _xblockexpression = null;
			{
				final InternalScope internalScope = StextFactory.eINSTANCE.createInternalScope();
				EList<Scope> _scopes_1 = state.getScopes();
				_scopes_1.add(internalScope);
				_xblockexpression = internalScope;
			}
			_elvis = _xblockexpression;
		}
		return _elvis;
	}
}
