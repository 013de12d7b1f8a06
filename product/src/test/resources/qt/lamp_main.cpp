/* Drives the generated Qt state machine Lamp (event-driven, a named interface) in a Qt event loop: its
   signal user_lit goes to a lambda, in events come through its slots (also called by name, queued), the
   Qt timer service fires its time event; prints OK when all checks hold. */
#include <QCoreApplication>
#include <QMetaObject>
#include <QTimer>
#include <cstdio>
#include "Lamp.h"
#include "sc_qt_timerservice.h"

#define CHECK(condition) if (!(condition)) { std::printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }

class Log : public Lamp::User::OperationCallback
{
	public:
		sc::integer last = -1;
		void log(sc::integer x) override { last = x; }
};

class Check : public Lamp::InternalOperationCallback
{
	public:
		bool check() override { return true; }
};

int main(int argc, char** argv)
{
	QCoreApplication app(argc, argv);
	qRegisterMetaType<sc::integer>("sc::integer");
	auto lamp = std::make_shared<Lamp>(nullptr);
	auto log = std::make_shared<Log>();
	lamp->getUser().setOperationCallback(log);
	lamp->setInternalOperationCallback(std::make_shared<Check>());
	lamp->setTimerService(std::make_shared<sc::qt::SCTimerService>());
	sc::integer lit = -1;
	QObject::connect(lamp.get(), &Lamp::user_lit, [&lit](sc::integer value) { lit = value; });
	lamp->enter();
	CHECK(lamp->isStateActive(Lamp::State::main_region_Off));

	lamp->user_press(5);
	CHECK(lamp->isStateActive(Lamp::State::main_region_On));
	CHECK(lit == 5 && log->last == 5 && lamp->getUser().getLevel() == 5);
	CHECK(lamp->getUser().isRaisedLit() && lamp->getUser().getLitValue() == 5);

	/* the time event after 50 ms leads back to Off; then press 7 and reset through queued slot calls */
	bool offAfterTimeEvent = false;
	QTimer::singleShot(200, [&]() {
		offAfterTimeEvent = lamp->isStateActive(Lamp::State::main_region_Off);
		QMetaObject::invokeMethod(lamp.get(), "user_press", Qt::QueuedConnection, Q_ARG(sc::integer, 7));
		QMetaObject::invokeMethod(lamp.get(), "reset", Qt::QueuedConnection);
		QTimer::singleShot(10, &app, &QCoreApplication::quit);
	});
	app.exec();
	CHECK(offAfterTimeEvent);
	CHECK(lit == 7 && lamp->getUser().getLevel() == 7);
	CHECK(lamp->isStateActive(Lamp::State::main_region_Off));
	lamp->exit();
	std::printf("OK\n");
	return 0;
}
