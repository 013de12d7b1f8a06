package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_timer_service.cpp: the methods of the timer service (see {@link TimerServiceHeader}). Setting a
 * time event takes a free task and puts it among the active ones; <code>proceed</code> raises the due
 * time events in the order they are due, each at its time, and sets a periodic one anew.
 */
public class TimerServiceSource implements IContentTemplate {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Inject
	@Extension
	protected CppTypes _cppTypes;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected TimerServiceHeader _timerServiceHeader;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		boolean smart = _genmodelEntriesExtension.useSmartPointers(entry);
		String service = _cppNaming.timerServiceImplementation();
		String timed = _cppPointers.sharedPtr() + _cppNaming.timedInterface() + _cppPointers.pointerType();
		// In smart mode, ".get()" yields the raw pointer that owner holds and that releaseTasks
		// compares against.
		String raw = smart ? ".get()" : "";
		// Releases the event's tasks of this raw pointer. The nullptr pass then releases that
		// event's tasks whose handle no longer yields a state machine.
		String unsetTimerRaw = smart ? """

				void %1$s::%2$s(TimedInterface* statemachine, sc::eventid event)
				{
					releaseTasks(statemachine, event);
					releaseTasks(nullptr, event);
				}
				""".formatted(service, _cppNaming.unsetTimerRawFctID()) : "";
		// setTimer first releases the machine's earlier task for that event, so a machine holds at
		// most one task per event. With no free task left, the timer is not set and nothing
		// reports it. In smart mode, "%6$s" is ".lock()" on the handle, and a null result means
		// the state machine is gone. proceed then releases that task without raising. proceed sets
		// current_time to each task's due time before raising, and it re-activates a periodic task
		// first. So a setTimer or unsetTimer called from raiseTimeEvent finds the task. A period
		// of 0 steps by 1 so that due passes target. For example, due 10, period 0, target 15
		// raises at 10, 11, 12, 13, 14 and 15, then stops. activate inserts after all tasks of
		// equal due, so equal due times are raised in the order they were set.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#include "%1$s"

				namespace sc {
				namespace timer {

				void %2$s::setTimer(%3$s statemachine, sc::eventid event, sc::time time, bool isPeriodic)
				{
					releaseTasks(statemachine%4$s, event);
					if (next_free_task >= length)
					{
						return;
					}
					size_t task = next_free_task;
					next_free_task = tasks[task].next_task_idx;
					tasks[task].data.handle = statemachine;
					tasks[task].data.owner = statemachine%4$s;
					tasks[task].data.event = event;
					tasks[task].data.period = time;
					tasks[task].data.periodic = isPeriodic;
					tasks[task].due = current_time + time;
					activate(task);
				}

				void %2$s::unsetTimer(%3$s statemachine, sc::eventid event)
				{
					releaseTasks(statemachine%4$s, event);
				}
				%5$s
				void %2$s::cancel()
				{
					while (next_active_task < length)
					{
						size_t task = next_active_task;
						next_active_task = tasks[task].next_task_idx;
						release(task);
					}
				}

				void %2$s::proceed(sc::time time)
				{
					sc::time target = current_time + time;
					while (next_active_task < length && tasks[next_active_task].due <= target)
					{
						size_t task = next_active_task;
						next_active_task = tasks[task].next_task_idx;
						current_time = tasks[task].due;
						%3$s statemachine = tasks[task].data.handle%6$s;
						sc::eventid event = tasks[task].data.event;
						if (tasks[task].data.periodic && statemachine != nullptr)
						{
							tasks[task].due += tasks[task].data.period > 0 ? tasks[task].data.period : 1;
							activate(task);
						}
						else
						{
							release(task);
						}
						if (statemachine != nullptr)
						{
							statemachine->raiseTimeEvent(event);
						}
					}
					current_time = target;
				}

				void %2$s::activate(size_t task)
				{
					size_t* next = &next_active_task;
					while (*next < length && tasks[*next].due <= tasks[task].due)
					{
						next = &tasks[*next].next_task_idx;
					}
					tasks[task].next_task_idx = *next;
					*next = task;
				}

				void %2$s::release(size_t task)
				{
					%7$s
					tasks[task].data.owner = nullptr;
					tasks[task].next_task_idx = next_free_task;
					next_free_task = task;
				}

				void %2$s::releaseTasks(TimedInterface* statemachine, sc::eventid event)
				{
					size_t* next = &next_active_task;
					while (*next < length)
					{
						size_t task = *next;
						bool gone = statemachine == nullptr && tasks[task].data.handle%6$s == nullptr;
						if (tasks[task].data.event == event && (gone || (statemachine != nullptr && tasks[task].data.owner == statemachine)))
						{
							*next = tasks[task].next_task_idx;
							release(task);
						}
						else
						{
							next = &tasks[task].next_task_idx;
						}
					}
				}

				} /* namespace sc::timer */
				} /* namespace sc */
				""".formatted(locations.relativeTo(_cppFileNaming.h(_cppFileNaming.timerServiceModule()), _cppFileNaming.cpp(_cppFileNaming.timerServiceModule())),
				service, timed, raw, unsetTimerRaw, smart ? ".lock()" : "", _timerServiceHeader.resetHandle("tasks[task].data.handle"));
	}
}
