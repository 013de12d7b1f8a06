/*
 * Declares one operation that derives generated text from an execution flow.
 */
package com.syvilia.sct.generator.core.submodules.lifecycle;

import com.syvilia.sct.model.sexec.ExecutionFlow;

public interface MicroStepCode {

	/**
	 * Returns a CharSequence, so implementations need not produce a String.
	 */
	public CharSequence microStepCode(ExecutionFlow flow);

}
