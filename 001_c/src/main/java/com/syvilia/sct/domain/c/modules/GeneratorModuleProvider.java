package com.syvilia.sct.domain.c.modules;

import com.google.inject.Module;
import com.syvilia.sct.domain.c.runtime.generator.cpp11.CDomainCpp11GeneratorModule;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.extension.IModuleProvider;

import java.util.Arrays;

/**
 * The C domain's module for a code generator (feature "com.syvilia.sct.generator", the option is the
 * generator's id): for the C++11 generator the types, expressions and includes of the headers that
 * statecharts import.
 */
public class GeneratorModuleProvider implements IModuleProvider {

	public static final String CPP11_GENERATOR_ID = "create::cpp11";

	@Override
	public Module getModule(String... options) throws IllegalArgumentException {
		// Only the C++11 generator's id gets a module; any other option, or none at all, ends in
		// the exception below, whose message lists every option that was given.
		if (IDomain.isOptionDefined(CPP11_GENERATOR_ID, options)) {
			return new CDomainCpp11GeneratorModule();
		}
		throw new IllegalArgumentException("The C domain has no module for the generator " + Arrays.toString(options) + ".");
	}
}
