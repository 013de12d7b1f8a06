package com.syvilia.sct.generator.core.execution;

import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.generator.IFileSystemAccess;

/**
 * Records the statecharts it is asked to generate and writes their names to a file in each outlet.
 */
public class RecordingSGraphGenerator implements ISGraphGenerator {

	/**
	 * Static, so the test sees what an instance made by the executor recorded; cleared before each
	 * test.
	 */
	static final List<Statechart> GENERATED = new ArrayList<>();

	@Override
	public void generate(Statechart statechart, GeneratorEntry entry, IFileSystemAccess fsa) {
		GENERATED.add(statechart);
		// Without an output name the file goes to the target folder; the next two go to the
		// library and API outputs.
		fsa.generateFile(statechart.getName() + ".txt", statechart.getName());
		fsa.generateFile(statechart.getName() + ".lib.txt", ISCTFileSystemAccess.LIBRARY_TARGET_FOLDER_OUTPUT, statechart.getName());
		fsa.generateFile(statechart.getName() + ".api.txt", ISCTFileSystemAccess.API_TARGET_FOLDER_OUTPUT, statechart.getName());
	}
}
