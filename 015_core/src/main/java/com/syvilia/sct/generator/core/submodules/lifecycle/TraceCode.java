package com.syvilia.sct.generator.core.submodules.lifecycle;

import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * Generator submodule contract for the trace code of the state machine's life cycle, which reports to a
 * tracer that the state machine was entered and exited.
 */
public interface TraceCode {

	/**
	 * The code at the end of enter; empty for no tracing.
	 */
	public CharSequence traceEnterCode(ExecutionFlow flow);

	/**
	 * The code at the end of exit; empty for no tracing.
	 */
	public CharSequence traceExitCode(ExecutionFlow flow);
}
