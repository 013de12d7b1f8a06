package com.syvilia.sct.generator.c.submodules;

import com.syvilia.base.types.Declaration;

/**
 * The tracing hooks of generated C code. C code is generated without tracing: no hook yields code.
 */
public class TraceCode {

	/**
	 * The code that traces the change of the declaration's value, given by the expression of its
	 * address; null if nothing is traced.
	 */
	public CharSequence traceCode(Declaration it, String valueAddress) {
		return null;
	}
}
