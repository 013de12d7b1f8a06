/*
 * Guice module that, for a generator entry, binds CGenerator to FMUCGenerator, so any request for
 * the C generator receives the FMU variant.
 */
package com.syvilia.sct.fmi.generator.fmu.modules;

import com.google.inject.Binder;
import com.syvilia.sct.fmi.generator.fmu.transformation.FMUCGenerator;
import com.syvilia.sct.generator.c.CGenerator;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class FMUCodeGeneratorBaseModule implements IGeneratorModule {

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		binder.bind(CGenerator.class).to(FMUCGenerator.class);
	}

}
