package com.syvilia.sct.generator.cpp.qt;

import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.files.TimerServiceSource;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * sc_qt_timerservice.cpp: the methods of the Qt timer service (see {@link QtTimerServiceHeader}). Each
 * set time event has a QTimer of its own, single-shot or periodic; when it times out the state machine,
 * unless it is gone, raises the time event.
 */
public class QtTimerServiceImplementation extends TimerServiceSource {

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		String module = _cppFileNaming.timerServiceModule();
		// %1$s is the header's path relative to this source. setTimer first releases any task for
		// the same machine and event, so each pair has at most one timer. A single-shot timer
		// releases its task before raising, because raising may set the same event again, and a
		// later release would stop that new timer. A periodic timer keeps its task until it is
		// unset or the machine is gone. Timers are stopped and then deleted with deleteLater,
		// since release can run inside the timer's own timeout. The destructor cancels every task.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#include "%1$s"

				namespace sc {
				namespace qt {

				%2$s::%2$s(QObject* parent) : QObject(parent)
				{
				}

				%2$s::~%2$s()
				{
					cancel();
				}

				void %2$s::setTimer(std::shared_ptr<sc::timer::TimedInterface> statemachine, sc::eventid event, sc::time time, bool isPeriodic)
				{
					sc::timer::TimedInterface* owner = statemachine.get();
					std::weak_ptr<sc::timer::TimedInterface> handle = statemachine;
					release(owner, event);
					QTimer* timer = new QTimer(this);
					timer->setSingleShot(!isPeriodic);
					timer->setInterval(time);
					tasks.push_back(Task{timer, handle, owner, event});
					QObject::connect(timer, &QTimer::timeout, this, [this, handle, owner, event, isPeriodic]() {
						std::shared_ptr<sc::timer::TimedInterface> machine = handle.lock();
						if (!isPeriodic || machine == nullptr)
						{
							release(owner, event);
						}
						if (machine != nullptr)
						{
							machine->raiseTimeEvent(event);
						}
					});
					timer->start();
				}

				void %2$s::unsetTimer(std::shared_ptr<sc::timer::TimedInterface> statemachine, sc::eventid event)
				{
					release(statemachine.get(), event);
				}

				void %2$s::unsetTimerRaw(sc::timer::TimedInterface* statemachine, sc::eventid event)
				{
					release(statemachine, event);
				}

				void %2$s::cancel()
				{
					for (Task& task : tasks)
					{
						task.timer->stop();
						task.timer->deleteLater();
					}
					tasks.clear();
				}

				void %2$s::release(sc::timer::TimedInterface* owner, sc::eventid event)
				{
					for (std::vector<Task>::iterator task = tasks.begin(); task != tasks.end();)
					{
						if (task->owner == owner && task->event == event)
						{
							task->timer->stop();
							task->timer->deleteLater();
							task = tasks.erase(task);
						}
						else
						{
							++task;
						}
					}
				}

				} /* namespace sc::qt */
				} /* namespace sc */
				""".formatted(locations.relativeTo(_cppFileNaming.h(module), _cppFileNaming.cpp(module)), QtTimerServiceHeader.TIMER_SERVICE_CLASS);
	}
}
