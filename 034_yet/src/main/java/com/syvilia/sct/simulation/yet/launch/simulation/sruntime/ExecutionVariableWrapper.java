/*
 * Wraps an execution variable; all behaviour comes from ExecutionSlotWrapper, with the variable,
 * sender and factory passed straight to it.
 */
package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

import com.syvilia.sct.model.sruntime.ExecutionVariable;

public class ExecutionVariableWrapper extends ExecutionSlotWrapper implements ExecutionVariable {

	public ExecutionVariableWrapper(ExecutionVariable delegate, YETSendHelper sender, WrapperFactory factory) {
		super(delegate, sender, factory);
	}

}
