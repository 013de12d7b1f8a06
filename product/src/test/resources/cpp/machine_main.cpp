/* Drives the generated cycle-based state machine Machine with the generated timer service; prints OK when all checks hold. SMART: with smart pointers. */
#include <cstdio>
#include <memory>
#include "Machine.h"
#include "sc_timer_service.h"

#define CHECK(condition) if (!(condition)) { std::printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }

class Scale : public Machine::OperationCallback
{
	public:
		sc::integer scale(sc::integer x) override { return 2 * x; }
};

class DoneObserver : public sc::rx::Observer<sc::integer>
{
	public:
		sc::integer seen = -1;
		void next(sc::integer value) override { seen = value; }
};

int main()
{
#ifdef SMART
	auto timerService = std::make_shared<sc::timer::TimerService>(std::unique_ptr<sc::timer::TimerTask[]>(new sc::timer::TimerTask[1]), 1);
	auto machine = std::make_shared<Machine>();
	machine->setOperationCallback(std::make_shared<Scale>());
	machine->setTimerService(timerService);
#else
	sc::timer::TimerTask tasks[1];
	sc::timer::TimerService service(tasks, 1);
	sc::timer::TimerService* timerService = &service;
	Machine instance;
	Machine* machine = &instance;
	Scale scale;
	machine->setOperationCallback(&scale);
	machine->setTimerService(timerService);
#endif
	DoneObserver observer;
	machine->getDoneObservable().subscribe(&observer);
	CHECK(!machine->isActive());
	machine->enter();
	CHECK(machine->isStateActive(Machine::State::main_region_Idle));
	CHECK(machine->getLabel() == "idle");
	CHECK(machine->getLimit() == 10);

	machine->raiseStart();
	machine->runCycle();
	CHECK(machine->isStateActive(Machine::State::main_region_Active));
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Counting));
	CHECK(machine->getLabel() == "started");

	/* the time event after 100 ms: Counting -> Waiting, raising tick */
	timerService->proceed(99);
	machine->runCycle();
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Counting));
	timerService->proceed(1);
	machine->runCycle();
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Waiting));
	CHECK(machine->isRaisedTick());

	machine->raiseAdd(3);
	machine->runCycle();
	CHECK(!machine->isRaisedTick());
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Counting));
	CHECK(machine->getTotal() == 3);

	/* the choice: 3 + scale(4) = 11 >= limit, so Full with done : 11; the time event is unset on the way */
	machine->raiseAdd(4);
	machine->runCycle();
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Full));
	CHECK(machine->getTotal() == 11);
	CHECK(machine->isRaisedDone() && machine->getDoneValue() == 11);
	CHECK(observer.seen == 11);
	timerService->proceed(200);
	machine->runCycle();
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Full));

	/* the history: pause, then resume into Full */
	machine->raisePause();
	machine->runCycle();
	CHECK(!machine->isRaisedDone());
	CHECK(machine->isStateActive(Machine::State::main_region_Paused));
	CHECK(!machine->isStateActive(Machine::State::main_region_Active));
	machine->raiseResume();
	machine->runCycle();
	CHECK(machine->isStateActive(Machine::State::main_region_Active_inner_Full));

	machine->setTotal(0);
	CHECK(machine->getTotal() == 0);
	machine->exit();
	CHECK(!machine->isActive());
	CHECK(!machine->isFinal());
	std::printf("OK\n");
	return 0;
}
