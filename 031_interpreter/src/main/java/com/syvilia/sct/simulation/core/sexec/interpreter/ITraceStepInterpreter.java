package com.syvilia.sct.simulation.core.sexec.interpreter;

import com.google.inject.ImplementedBy;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Guice binds this interface to DefaultTraceStepInterpreter when no explicit binding is
 * configured.
 */
@ImplementedBy(value = DefaultTraceStepInterpreter.class)
public abstract interface ITraceStepInterpreter {
	
	/**
	 * Evaluates and executes a trace step.
	 *  
	 * @param trace
	 * @param executionContext
	 */
	public abstract void evaluate(Trace trace, ExecutionContext executionContext);

}
