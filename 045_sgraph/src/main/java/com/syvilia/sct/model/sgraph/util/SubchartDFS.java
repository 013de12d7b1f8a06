package com.syvilia.sct.model.sgraph.util;

import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Depth first traversal of the subcharts of a statechart: the statechart (depth 0), its variables
 * typed by a statechart (depth 1), the variables of those statecharts (depth 2), and so on. A
 * variable whose statechart already stands higher up on the current path is visited but not
 * followed, so cyclic references end. Subclasses override beginVisit and endVisit.
 */
public class SubchartDFS {

	/**
	 * This instance has its own OriginTracing, so the static getStatechart works without
	 * injection.
	 */
	private static final StatechartUtil STATECHART_UTIL = new StatechartUtil() {
		{
			this.originTracing = new OriginTracing();
		}
	};

	/**
	 * The statechart a variable's type was derived from, or null if its type is not a statechart
	 * type.
	 */
	public static Statechart getStatechart(Property property) {
		return STATECHART_UTIL.getOriginStatechart(property == null ? null : property.getType());
	}

	public void perform(Statechart statechart) {
		if (statechart == null) {
			return;
		}
		// The map holds the statecharts on the current path together with their depth.
		visit(statechart, null, 0, statechart, new HashMap<>());
	}

	/**
	 * Called before the element's subcharts are visited. The parent is the statechart or variable
	 * one level up, null for the statechart the traversal starts at.
	 */
	public void beginVisit(Object element, Object parent, int depth) {
	}

	/**
	 * Called after the element's subcharts were visited. minDepth is the smallest depth of a
	 * statechart on the path that the element or its subcharts refer back to; it equals depth
	 * when there is no such cycle through the element.
	 */
	public void endVisit(Object element, Object parent, int depth, int minDepth) {
	}

	/**
	 * The variables of the statechart that are typed by a statechart, in declaration order.
	 */
	protected List<Property> subchartVariables(Statechart statechart) {
		List<Property> result = new ArrayList<>();
		for (Scope scope : statechart.getScopes()) {
			for (Property variable : scope.getVariables()) {
				if (getStatechart(variable) != null) {
					result.add(variable);
				}
			}
		}
		return result;
	}

	protected int visit(Object element, Object parent, int depth, Statechart statechart, Map<Statechart, Integer> path) {
		beginVisit(element, parent, depth);
		int minDepth = depth;
		Integer enclosing = path.get(statechart);
		// The statechart is already on the path, so the variable is not followed. If A holds a B
		// and B holds an A, the A at depth 2 reports minDepth 0 back up.
		if (enclosing != null) {
			minDepth = enclosing;
		} else {
			path.put(statechart, depth);
			for (Property variable : subchartVariables(statechart)) {
				minDepth = Math.min(minDepth, visit(variable, element, depth + 1, getStatechart(variable), path));
			}
			// Taken off the path once its subcharts are done. A statechart reached along two
			// separate paths is followed on each of them, and only a cycle stops the walk.
			path.remove(statechart);
		}
		endVisit(element, parent, depth, minDepth);
		return minDepth;
	}
}
