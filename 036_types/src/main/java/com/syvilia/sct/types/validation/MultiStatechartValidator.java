package com.syvilia.sct.types.validation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;

import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

/**
 * Checks how statecharts use each other as types: a statechart must not hold an instance of
 * itself, directly or through other statecharts, since that instance would never end.
 */
public class MultiStatechartValidator implements EValidator {

	public static final String DIAGNOSTIC_SOURCE = "com.syvilia.sct.types";
	public static final int RECURSIVE_STATECHART = 1;
	public static final String RECURSIVE_STATECHART_MSG = "The statechart '%s' contains itself through %s.";

	protected final StatechartUtil statechartUtil;

	public MultiStatechartValidator() {
		// The util is made here, not injected, so its origin tracing is set in an instance
		// initializer.
		statechartUtil = new StatechartUtil() {
			{
				this.originTracing = new OriginTracing();
			}
		};
	}

	@Override
	public boolean validate(EObject eObject, DiagnosticChain diagnostics, Map<Object, Object> context) {
		return validate(eObject.eClass(), eObject, diagnostics, context);
	}

	@Override
	public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics, Map<Object, Object> context) {
		// Only statecharts are checked; any other object is valid.
		if (!(eObject instanceof Statechart)) {
			return true;
		}
		Statechart statechart = (Statechart) eObject;
		// If A holds B and B holds A, validating A gives [B, A] and "The statechart 'A' contains
		// itself through B -> A."; a statechart holding itself gives [A].
		List<Statechart> cycle = cycle(statechart, statechart, new ArrayList<>(), new LinkedHashSet<>());
		if (cycle == null) {
			return true;
		}
		// Without diagnostics only the result is given.
		if (diagnostics != null) {
			List<String> names = new ArrayList<>();
			for (Statechart element : cycle) {
				names.add(element.getName());
			}
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, RECURSIVE_STATECHART,
					String.format(RECURSIVE_STATECHART_MSG, statechart.getName(), String.join(" -> ", names)),
					new Object[] { statechart }));
		}
		return false;
	}

	@Override
	public boolean validate(EDataType eDataType, Object value, DiagnosticChain diagnostics, Map<Object, Object> context) {
		// Data values are never checked.
		return true;
	}

	/**
	 * The path of statecharts from the current one back to the start, or null if there is none.
	 */
	protected List<Statechart> cycle(Statechart start, Statechart current, List<Statechart> path, Set<Statechart> visited) {
		// Visited is shared by all branches, so each statechart is explored once per validation. A
		// cycle that misses the start, like B -> C -> B from A, gives null here; it is found when
		// B is validated.
		if (!visited.add(current)) {
			return null;
		}
		for (Statechart referenced : statechartUtil.referencedStatecharts(current)) {
			// A copy per branch, so sibling paths do not share their elements.
			List<Statechart> next = new ArrayList<>(path);
			next.add(referenced);
			// Checked before recursing, so the start is found although it is already visited.
			if (referenced == start) {
				return next;
			}
			List<Statechart> cycle = cycle(start, referenced, next, visited);
			if (cycle != null) {
				return cycle;
			}
		}
		return null;
	}
}
