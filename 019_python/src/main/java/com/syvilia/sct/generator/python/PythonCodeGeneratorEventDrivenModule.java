package com.syvilia.sct.generator.python;

import com.google.inject.Binder;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.python.eventdriven.EventDrivenEventCode;
import com.syvilia.sct.generator.python.eventdriven.EventDrivenScopeGenerator;
import com.syvilia.sct.generator.python.eventdriven.EventDrivenStatemachine;
import com.syvilia.sct.generator.python.files.Statemachine;
import com.syvilia.sct.generator.python.submodules.EventCode;
import com.syvilia.sct.generator.python.submodules.ScopeGenerator;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The bindings of an event-driven statechart, laid over those of
 * {@link PythonCodeGeneratorStandardModule}: its in and local events wait in queues, and each raised
 * event runs the cycles itself.
 */
public class PythonCodeGeneratorEventDrivenModule implements IGeneratorModule {

	@Override
	public void configure(GeneratorEntry entry, Binder binder) {
		// Only these bindings are replaced; everything else still comes from the standard module.
		binder.bind(Statemachine.class).to(EventDrivenStatemachine.class);
		binder.bind(ScopeGenerator.class).to(EventDrivenScopeGenerator.class);
		binder.bind(EventCode.class).to(EventDrivenEventCode.class);
		// The core's lifecycle EventCode is bound to the same class, so the generator core and the
		// Python submodules write the same event code.
		binder.bind(com.syvilia.sct.generator.core.submodules.lifecycle.EventCode.class).to(EventDrivenEventCode.class);
	}
}
