package com.syvilia.sct.simulation.core.coverage;

import com.google.common.collect.Iterables;
import com.syvilia.sct.simulation.core.coverage.Measurement.Measure;
import com.syvilia.sct.simulation.core.coverage.Measurement.StateTransitionCoverage;
import com.syvilia.sct.simulation.core.coverage.Measurement.TestCaseCount;
import com.syvilia.sct.simulation.core.coverage.Measurement.Visits;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class MeasurementExtension {
	
	/**
	 * Find one {@link Measurement} for given subject.
	 * 
	 * @param subject to look for; must be an {@link EObject}
	 * @return {@link Measurement} or null if none found
	 */
	public Measurement forSubject(Measurement it, Object subject) {
		Function1<Measurement,Boolean> _function = (( Measurement m) -> {
			EObject _subject = m.getSubject();
			// Subjects are compared by identity, not equals.
			return Boolean.valueOf((_subject == subject));
		});
		return find(it, _function);
	}
	
	public TestCaseCount testCaseCount(Measurement it) {
		// Returns null when it has no TestCaseCount.
		return IterableExtensions.<TestCaseCount>head(Iterables.<TestCaseCount>filter(it.getMeasures(), TestCaseCount.class));
	}
	
	public Measurement.Visits visits(Measurement it) {
		Measurement.Visits visits = 
			IterableExtensions.<Visits>head(Iterables.<Visits>filter(it.getMeasures(), Visits.class)
		);
		// The Visits measure is created on first access and stored, so later calls return and
		// increase the same counter.
		if (visits == null) {
			Visits created = new Visits();
			visits = created;
			List<Measure> _measures = it.getMeasures();
			_measures.add(visits);
		}
		return visits;
	}
	
	/**
	 * Searches for the last added {@link Measure} of the type 
	 * {@link StateTransitionCoverage} and returns it.
	 * If none was found, return value is ZERO.
	 * 
	 * @param it the {@link Measurement} to be searched.
	 * @return the last {@link StateTransitionCoverage} that was set to the {@link Measurement}.
	 */
	public StateTransitionCoverage coverage(Measurement it) {
		// A null measurement gives null, not ZERO.
		if (it == null){
			return null;
		}
		else{
			List<Measure> _measures = null;
			if (it != null) {
				_measures = it.getMeasures();
			}
			Iterable<StateTransitionCoverage> _filter = null;
			if (_measures != null) {
				_filter = Iterables.<StateTransitionCoverage>filter(_measures, StateTransitionCoverage.class);
			}
			StateTransitionCoverage _last = null;
			if (_filter != null) {
				// Last, because each recalculation appends a new coverage measure and the newest
				// must win.
				_last = IterableExtensions.<StateTransitionCoverage>last(_filter);
			}
			StateTransitionCoverage coverage = _last;
			if (coverage == null) {
				coverage = StateTransitionCoverage.ZERO;
			}
			return coverage;
		}
	}
	
	/**
	 * Find first {@link Measurement} that matches given criteria,
	 * starting at the given measurement and walking up its parents.
	 * 
	 * @param predicate function to check the measurement
	 * @return the measurement or null if none was found
	 */
	public Measurement findParent(Measurement it, final Function1<? super Measurement, ? extends Boolean> predicate) {
		Measurement found;
		// The search includes it itself before moving up to its parents.
		if (((it != null) && (predicate.apply(it)).booleanValue())) {
			found = it;
		} else {
			Measurement parent = it.getParent();
			boolean hasParent = (parent != null);
			if (hasParent) {
				found = findParent(it.getParent(), predicate);
			} else {
				found = null;
			}
		}
		return found;
	}
	
	/**
	 * Find first {@link Measurement} that matches given criteria.
	 * Searches depth first, breadth second.
	 * 
	 * @param predicate function to check the measurement
	 * @return the measurement or null if none was found
	 */
	public Measurement find(Measurement it, final Function1<? super Measurement, ? extends Boolean> predicate) {
		Measurement found;
		// Pre-order: it is checked first, then its children in list order. Once a match is found,
		// no further subtrees are searched.
		if (((it != null) && (predicate.apply(it)).booleanValue())) {
			found = it;
		} else {
			found = null;
			List<Measurement> _children = it.getChildren();
			for (Measurement c : _children) {
				if ((found == null)) {
					Measurement _find = find(c, predicate);
					found = _find;
				}
			}
		}
		return found;
	}
	
	/**
	 * Find all {@link Measurement} that matches given criteria.
	 * 
	 * @param predicate function to check the measurement
	 * @return a list of measurements; empty if none was found
	 */
	public Iterable<Measurement> findAll(Measurement it, final Function1<? super Measurement, ? extends Boolean> predicate) {
		// The result includes it itself if it matches, followed by matching descendants in
		// pre-order; it is a fresh list on every call.
		LinkedList<Measurement> result = new LinkedList<Measurement>();
		if (((it != null) && (predicate.apply(it)).booleanValue())) {
			result.add(it);
		}
		List<Measurement> _children = it.getChildren();
		for (Measurement c : _children) {
			Iterables.<Measurement>addAll(result, findAll(c, predicate));
		}
		return result;
	}
}
