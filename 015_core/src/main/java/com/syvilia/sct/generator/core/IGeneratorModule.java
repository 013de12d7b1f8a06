/*
 * Lets a generator add Guice bindings to a binder, based on its generator entry.
 */
package com.syvilia.sct.generator.core;

import com.google.inject.Binder;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public interface IGeneratorModule {

	public void configure(GeneratorEntry generatorEntry, Binder binder);
	
}
