package com.syvilia.sct.model.stext.concepts;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.SubchartDFS;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The subcharts of a statechart as instance paths, depth first: a variable typed by a statechart,
 * then the subcharts of that statechart below it, and so on (see {@link SubchartDFS}).
 */
public class SubchartTraversal {

	/**
	 * One path per variable the traversal visits, in visiting order, each listing the variables
	 * from the outermost down to that one.
	 */
	public List<InstancePath<VariableDefinition, Statechart>> getSubchartPaths(Statechart statechart) {
		List<InstancePath<VariableDefinition, Statechart>> result = new ArrayList<>();
		List<VariableDefinition> path = new ArrayList<>();
		new SubchartDFS() {
			@Override
			public void beginVisit(Object element, Object parent, int depth) {
				if (element instanceof VariableDefinition) {
					path.add((VariableDefinition) element);
					// Copied, since the path keeps changing as the traversal goes on.
					result.add(new InstancePath<>(new ArrayList<>(path), getStatechart((VariableDefinition) element)));
				}
			}

			@Override
			public void endVisit(Object element, Object parent, int depth, int minDepth) {
				if (element instanceof VariableDefinition) {
					// Pops what beginVisit pushed.
					path.remove(path.size() - 1);
				}
			}
		}.perform(statechart);
		return result;
	}
}
