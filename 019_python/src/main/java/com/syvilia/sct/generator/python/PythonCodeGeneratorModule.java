/*
 * Installs the Guice bindings for one generator entry. The standard Python bindings are always
 * installed. For event-driven statecharts, the event-driven module is layered on top via
 * Modules.override, so any binding both declare takes the event-driven version.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.extensions.GeneratorExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

public class PythonCodeGeneratorModule implements IGeneratorModule {

	public void configure(final GeneratorEntry entry, final Binder binder) {
		binder.install(getModule(entry));
	}

	protected Module getModule(final GeneratorEntry entry) {
		Module result = moduleAdapter(new PythonCodeGeneratorStandardModule(), entry);
		if (isEventDriven(entry)) {
			result = Modules.override(result).with(moduleAdapter(new PythonCodeGeneratorEventDrivenModule(), entry));
		}
		return result;
	}

	/**
	 * Requires the entry's element ref to be a Statechart; the cast fails for any other element.
	 */
	protected boolean isEventDriven(GeneratorEntry entry) {
		return new StatechartAnnotations().isEventDriven((Statechart) entry.getElementRef());
	}

	/**
	 * Wraps an IGeneratorModule so it can be installed as a plain Guice Module tied to this entry.
	 */
	protected Module moduleAdapter(final IGeneratorModule module, final GeneratorEntry entry) {
		return new GeneratorExtensions.GeneratorModuleAdapter(module, entry);
	}

}
