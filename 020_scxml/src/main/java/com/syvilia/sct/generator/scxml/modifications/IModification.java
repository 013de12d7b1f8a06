/*
 * Contract for a step that changes a passed statechart, returning nothing.
 */
package com.syvilia.sct.generator.scxml.modifications;

import com.syvilia.sct.model.sgraph.Statechart;

public interface IModification {

	void modify(Statechart statechart);

}
