/* Drives the generated event-driven state machine Lamp (a named interface, tracing, smart pointers, the
   generated timer service); prints OK when all checks hold. */
#include <cstdio>
#include <vector>
#include "Lamp.h"
#include "sc_timer_service.h"

#define CHECK(condition) if (!(condition)) { std::printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }

class Log : public Lamp::User::OperationCallback
{
	public:
		std::vector<sc::integer> logged;
		void log(sc::integer x) override { logged.push_back(x); }
};

class Check : public Lamp::InternalOperationCallback
{
	public:
		bool ok = true;
		bool check() override { return ok; }
};

class Tracer : public sc::trace::TraceObserver<Lamp::State>
{
	public:
		std::vector<Lamp::State> entered, exited;
		void stateEntered(Lamp::State state) override { entered.push_back(state); }
		void stateExited(Lamp::State state) override { exited.push_back(state); }
};

class LitObserver : public sc::rx::Observer<sc::integer>
{
	public:
		sc::integer seen = -1;
		void next(sc::integer value) override { seen = value; }
};

int main()
{
	auto timerService = std::make_shared<sc::timer::TimerService>(std::unique_ptr<sc::timer::TimerTask[]>(new sc::timer::TimerTask[1]), 1);
	auto lamp = std::make_shared<Lamp>();
	auto log = std::make_shared<Log>();
	auto check = std::make_shared<Check>();
	auto tracer = std::make_shared<Tracer>();
	LitObserver lit;
	lamp->getUser().setOperationCallback(log);
	lamp->setInternalOperationCallback(check);
	lamp->setTimerService(timerService);
	lamp->setTraceObserver(tracer);
	lamp->getUser().getLitObservable().subscribe(&lit);
	lamp->enter();
	CHECK(lamp->isStateActive(Lamp::State::main_region_Off));
	CHECK(tracer->entered.size() == 1 && tracer->entered[0] == Lamp::State::main_region_Off);
	CHECK(lamp->getUser().getLevel() == 1);

	/* press is guarded by the internal operation check */
	check->ok = false;
	lamp->getUser().raisePress(5);
	CHECK(lamp->isStateActive(Lamp::State::main_region_Off));
	check->ok = true;
	lamp->getUser().raisePress(5);
	CHECK(lamp->isStateActive(Lamp::State::main_region_On));
	CHECK(lamp->getUser().getLevel() == 5);
	CHECK(log->logged.size() == 1 && log->logged[0] == 5);
	CHECK(lamp->getUser().isRaisedLit() && lamp->getUser().getLitValue() == 5 && lit.seen == 5);
	CHECK(tracer->exited.size() == 1 && tracer->exited[0] == Lamp::State::main_region_Off);

	/* the time event runs the state machine: after 50 ms On -> Off */
	timerService->proceed(49);
	CHECK(lamp->isStateActive(Lamp::State::main_region_On));
	timerService->proceed(1);
	CHECK(lamp->isStateActive(Lamp::State::main_region_Off));

	/* reset leaves On before its time event, which is then unset */
	lamp->getUser().raisePress(6);
	lamp->raiseReset();
	CHECK(lamp->isStateActive(Lamp::State::main_region_Off));
	timerService->proceed(100);
	CHECK(tracer->entered.size() == 5);
	lamp->exit();
	CHECK(!lamp->isActive());
	std::printf("OK\n");
	return 0;
}
