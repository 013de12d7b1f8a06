package com.syvilia.sct.generator.core.execution;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * Generates a statechart entry with the bound {@link ISGraphGenerator}, which works on the statechart
 * itself.
 */
public class SGraphGeneratorEntryExecutor extends AbstractGeneratorEntryExecutor {

	@Inject
	protected ISGraphGenerator generator;

	@Override
	protected void generate(GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		// The cast expects the entry to refer to a statechart; any other element fails here with a
		// ClassCastException. A null reference passes the cast.
		generator.generate((Statechart) entry.getElementRef(), entry, fsa);
	}
}
