package com.syvilia.sct.generator.core.extensions;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * Helpers of generator modules.
 */
public class GeneratorExtensions {

	/**
	 * A generator module as a Guice module for one entry: configuring it configures the generator module
	 * with the entry, so that generator modules can be installed, combined and overridden like Guice
	 * modules.
	 */
	public static class GeneratorModuleAdapter implements Module {

		/**
		 * One adapter serves one entry, fixed at construction.
		 */
		private final IGeneratorModule module;
		private final GeneratorEntry entry;

		public GeneratorModuleAdapter(IGeneratorModule module, GeneratorEntry entry) {
			this.module = module;
			this.entry = entry;
		}

		@Override
		public void configure(Binder binder) {
			// The Guice binder is handed through as it is. The generator module's bindings land
			// wherever this adapter is installed, e.g. under an override.
			module.configure(entry, binder);
		}
	}
}
