/*
 * Supplies extra import lines for the generated module; this base version always returns an empty
 * list.
 */
package com.syvilia.sct.generator.python;

import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.Collections;

public class PythonIncludeProvider {

	public Iterable<String> getImports(ExecutionFlow flow, GeneratorEntry entry) {
		return Collections.emptyList();
	}
	
}
