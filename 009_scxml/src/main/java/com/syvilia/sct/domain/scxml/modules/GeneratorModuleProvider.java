/*
 * Supplies the SCXML generator's Guice module; the params are ignored and each call returns a new
 * module instance.
 */
package com.syvilia.sct.domain.scxml.modules;

import com.google.inject.Module;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.generator.scxml.SCXMLGeneratorModule;

public class GeneratorModuleProvider implements IModuleProvider {
	
	@Override
	public Module getModule(String... params) throws IllegalArgumentException {
		return new SCXMLGeneratorModule();
	}

}
