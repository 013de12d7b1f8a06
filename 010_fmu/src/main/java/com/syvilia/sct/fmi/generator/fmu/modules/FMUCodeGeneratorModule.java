/*
 * Takes the C generator module's bindings for an entry and overrides them with
 * FMUCodeGeneratorBaseModule, so its CGenerator binding replaces the inherited one.
 */
package com.syvilia.sct.fmi.generator.fmu.modules;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.generator.c.CCodeGeneratorModule;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class FMUCodeGeneratorModule extends CCodeGeneratorModule {
	
	@Override
	protected Module getModule(GeneratorEntry entry) {
		Module baseModule = super.getModule(entry);
		return Modules.override(baseModule).with(moduleAdapter(new FMUCodeGeneratorBaseModule(), entry));
	}
	
}
