package com.syvilia.sct.simulation.snapshots;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Validator for an {@link ExecutionContext}. When restoring snapshots an Execution context
 * can be invalid if the underlying statechart changed such that it is no longer compatible 
 * with the snapshot, e.g., when active states are deleted.
 */
public interface IExecutionContextValidator {

	/**
	 * Check if a {@link ExecutionContext} is valid in the light of a given {@link Statechart}.
	 * 
	 * @param executionContext
	 * @param statechart
	 * @return <em>true</em> iff the execution context is valid, <em>false</em> otherwise
	 */
	public boolean isValid(ExecutionContext executionContext, Statechart statechart);
}
