package com.syvilia.sct.generator.c.yet;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.generator.c.CCodeGeneratorModule;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The YET tracing generator, create::yet: the C generator's names and types with {@link CYetGenerator},
 * which writes the tracing files of the state machine that create::c generates.
 */
public class CYetGeneratorModule extends CCodeGeneratorModule {

	@Override
	protected Module getModule(GeneratorEntry entry) {
		// Only the IExecutionFlowGenerator binding is replaced; every other binding of the C
		// generator is kept.
		return Modules.override(super.getModule(entry))
				.with(moduleAdapter((e, binder) -> binder.bind(IExecutionFlowGenerator.class).to(CYetGenerator.class), entry));
	}
}
