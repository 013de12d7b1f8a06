package com.syvilia.sct.generator.core.execution;

import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator test::flow: records the flows it is asked to generate and writes the names of their
 * states to a file in each outlet.
 */
public class RecordingFlowGenerator implements IExecutionFlowGenerator {

	/**
	 * Static, so the test reads what an instance made by the executor recorded; the test clears it
	 * before each run.
	 */
	static final List<ExecutionFlow> GENERATED = new ArrayList<>();

	@Override
	public void generate(ExecutionFlow flow, GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		GENERATED.add(flow);
		StringBuilder states = new StringBuilder();
		flow.getStates().forEach(s -> states.append(s.getName()).append('\n'));
		fsa.generateFile(flow.getName() + ".flow.txt", states);
		// The same text goes to the target, library and API target folders; in Silent.sgen all
		// three resolve to src-gen.
		fsa.generateFile(flow.getName() + ".lib.txt", ISCTFileSystemAccess.LIBRARY_TARGET_FOLDER_OUTPUT, states);
		fsa.generateFile(flow.getName() + ".api.txt", ISCTFileSystemAccess.API_TARGET_FOLDER_OUTPUT, states);
	}
}
