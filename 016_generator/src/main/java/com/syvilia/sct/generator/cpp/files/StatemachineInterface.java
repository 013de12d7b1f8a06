package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_statemachine.h: the interfaces of all state machines, <code>sc::StatemachineInterface</code> and,
 * for those that their user runs in cycles, <code>sc::CycleBasedInterface</code>.
 */
public class StatemachineInterface implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// The destructors are pure virtual so both classes stay abstract, and each is still
		// defined inline, because derived destructors call it. The inline keyword lets the header
		// be included by many files. %s is the path of the types header relative to this one.
		// Since the text goes through formatted, any literal percent sign in it would have to be
		// doubled.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_STATEMACHINE_H_
				#define SC_STATEMACHINE_H_

				#include "%s"

				namespace sc {

				/*! The interface of every state machine. */
				class StatemachineInterface
				{
					public:
						virtual ~StatemachineInterface() = 0;

						/*! Activates the state machine: it enters its initial states. */
						virtual void enter() = 0;

						/*! Deactivates the state machine: it exits its active states. */
						virtual void exit() = 0;

						/*! Whether the state machine has been entered and not exited. */
						virtual bool isActive() const = 0;

						/*! Whether all active states are final states. */
						virtual bool isFinal() const = 0;
				};

				inline StatemachineInterface::~StatemachineInterface() {}

				/*! A state machine that its user runs in cycles. */
				class CycleBasedInterface : public StatemachineInterface
				{
					public:
						virtual ~CycleBasedInterface() = 0;

						/*! Performs a 'run to completion' step. */
						virtual void runCycle() = 0;
				};

				inline CycleBasedInterface::~CycleBasedInterface() {}

				} /* namespace sc */

				#endif /* SC_STATEMACHINE_H_ */
				""".formatted(locations.relativeTo(_cppFileNaming.h(_cppFileNaming.typesModule()), _cppFileNaming.h(_cppFileNaming.statemachineInterfaceModule())));
	}
}
