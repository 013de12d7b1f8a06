package com.syvilia.sct.generator.cpp.qt;

import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.files.TimerServiceHeader;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * sc_qt_timerservice.h: <code>sc::qt::SCTimerService</code>, a timer service that raises the time events
 * of state machines with QTimers in the Qt event loop.
 */
public class QtTimerServiceHeader extends TimerServiceHeader {

	/**
	 * The implementation formats its definitions with this name, so changing it renames the class
	 * in both files.
	 */
	public static final String TIMER_SERVICE_CLASS = "SCTimerService";

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		String header = _cppFileNaming.h(_cppFileNaming.timerServiceModule());
		// The license and a blank line come first, only when there is a license. %1$s is the path
		// of the timer interface header relative to this header; %2$s is the class name. A task
		// holds the state machine weakly, so a pending timer does not keep it alive. It also holds
		// a raw owner pointer, which release compares, so that tasks can be found by unsetTimerRaw
		// and after the machine is gone.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_QT_TIMERSERVICE_H_
				#define SC_QT_TIMERSERVICE_H_

				#include "%1$s"
				#include <QObject>
				#include <QTimer>
				#include <memory>
				#include <vector>

				namespace sc {
				namespace qt {

				/*! A timer service that raises the time events of state machines with QTimers in the Qt event loop. */
				class %2$s : public QObject, public sc::timer::TimerServiceInterface
				{
					public:
						explicit %2$s(QObject* parent = nullptr);

						virtual ~%2$s();

						void setTimer(std::shared_ptr<sc::timer::TimedInterface> statemachine, sc::eventid event, sc::time time, bool isPeriodic) override;

						void unsetTimer(std::shared_ptr<sc::timer::TimedInterface> statemachine, sc::eventid event) override;

						void unsetTimerRaw(sc::timer::TimedInterface* statemachine, sc::eventid event) override;

						void cancel() override;

					private:
						/*! A set time event and its timer. */
						struct Task
						{
							QTimer* timer;
							std::weak_ptr<sc::timer::TimedInterface> statemachine;
							sc::timer::TimedInterface* owner;
							sc::eventid event;
						};

						std::vector<Task> tasks;

						/*! Stops the timers of the time event of the state machine. */
						void release(sc::timer::TimedInterface* owner, sc::eventid event);
				};

				} /* namespace sc::qt */
				} /* namespace sc */

				#endif /* SC_QT_TIMERSERVICE_H_ */
				""".formatted(locations.relativeTo(_cppFileNaming.h(_cppFileNaming.timerInterfaceModule()), header), TIMER_SERVICE_CLASS);
	}
}
