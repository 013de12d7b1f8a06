package com.syvilia.sct.generator.core.execution;

import com.google.inject.Binder;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The module of the generator test::sgraph.
 */
public class TestGeneratorModule implements IGeneratorModule {

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		// Every entry of this generator is handed to the recorder.
		binder.bind(ISGraphGenerator.class).to(RecordingSGraphGenerator.class);
	}
}
