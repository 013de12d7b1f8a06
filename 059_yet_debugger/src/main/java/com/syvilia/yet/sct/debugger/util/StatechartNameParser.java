package com.syvilia.yet.sct.debugger.util;

import org.eclipse.core.resources.IFile;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.core.util.ResourceUtil;

/**
 * The instance name of a statechart file's statechart as the YET tracer of the C generator names it
 * (its scope): the statechart's name with a lower-case first letter, <code>lamp</code> for Lamp; empty
 * if the file holds no statechart.
 */
public class StatechartNameParser {

	public static String parse(IFile file) {
		Statechart statechart = ResourceUtil.loadStatechart(file.getFullPath().toString());
		// A missing statechart or name gives the empty string, never null.
		String name = statechart == null || statechart.getName() == null ? "" : statechart.getName();
		// Only the first character changes: TrafficLight gives trafficLight and A gives a.
		return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
