package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_timer.h: <code>sc::timer::TimedInterface</code>, a state machine with time events, and
 * <code>sc::timer::TimerServiceInterface</code>, what schedules them and raises each when it is due.
 * They hold each other by the entry's pointers; with smart pointers the timer service can also unset a
 * time event of a state machine that is being destroyed (<code>unsetTimerRaw</code>).
 */
public class TimerInterface implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// These are the types by which the two interfaces hold each other, built from the entry's
		// pointer setting.
		String timerService = _cppPointers.sharedPtr() + "TimerServiceInterface" + _cppPointers.pointerType();
		String timed = _cppPointers.sharedPtr() + "TimedInterface" + _cppPointers.pointerType();
		// The text carries its own tabs and newlines so that it lines up at %4$s. Without smart
		// pointers it is empty, and that line is left blank.
		String unsetTimerRaw = _genmodelEntriesExtension.useSmartPointers(entry)
				? "\n\t\t/*! Unsets the time event of a state machine that is being destroyed. */\n"
						+ "\t\tvirtual void unsetTimerRaw(TimedInterface* statemachine, sc::eventid event) = 0;\n"
				: "";
		// Plain %s takes the first argument, the types header path relative to sc_timer.h. %2$s is
		// the timer service pointer, %3$s the state machine pointer, and %4$s the optional
		// unsetTimerRaw. TimerServiceInterface is declared ahead because TimedInterface names it
		// before its definition. <memory> is always included.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_TIMER_H_
				#define SC_TIMER_H_

				#include "%s"
				#include <memory>

				namespace sc {
				namespace timer {

				class TimerServiceInterface;

				/*! A state machine with time events. */
				class TimedInterface
				{
					public:
						virtual ~TimedInterface() = 0;

						/*! Sets the timer service that schedules the time events. */
						virtual void setTimerService(%2$s timerService) = 0;

						virtual %2$s getTimerService() = 0;

						/*! The timer service calls this when the time event is due. */
						virtual void raiseTimeEvent(sc::eventid event) = 0;

						/*! How many time events can be scheduled at once. */
						virtual sc::integer getNumberOfParallelTimeEvents() = 0;
				};

				inline TimedInterface::~TimedInterface() {}

				/*! Schedules the time events of state machines. */
				class TimerServiceInterface
				{
					public:
						virtual ~TimerServiceInterface() = 0;

						/*! Raises the time event of the state machine after the time (in ms), and again after each period if it is periodic. */
						virtual void setTimer(%3$s statemachine, sc::eventid event, sc::time time, bool isPeriodic) = 0;

						/*! Stops the time event of the state machine. */
						virtual void unsetTimer(%3$s statemachine, sc::eventid event) = 0;
				%4$s
						/*! Stops all time events. */
						virtual void cancel() = 0;
				};

				inline TimerServiceInterface::~TimerServiceInterface() {}

				} /* namespace sc::timer */
				} /* namespace sc */

				#endif /* SC_TIMER_H_ */
				""".formatted(locations.relativeTo(_cppFileNaming.h(_cppFileNaming.typesModule()), _cppFileNaming.h(_cppFileNaming.timerInterfaceModule())),
				timerService, timed, unsetTimerRaw);
	}
}
