/* Drives the generated event-driven state machine Toggle; prints OK when all checks hold. */
#include <cstdio>
#include "Toggle.h"

#define CHECK(condition) if (!(condition)) { std::printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }

int main()
{
	Toggle toggle;
	toggle.enter();
	CHECK(toggle.isStateActive(Toggle::State::main_region_Off));

	/* each raised event runs the state machine */
	toggle.raiseToggle();
	CHECK(toggle.isStateActive(Toggle::State::main_region_On));
	CHECK(toggle.isRaisedChanged() && toggle.getChangedValue() == 1);
	toggle.raiseToggle();
	CHECK(toggle.isStateActive(Toggle::State::main_region_Off));
	CHECK(!toggle.isRaisedChanged());
	toggle.raiseToggle();
	CHECK(toggle.getCount() == 2);

	/* set raises the local event bump, which the same call processes in a cycle of its own */
	toggle.raiseSet(7);
	CHECK(toggle.isStateActive(Toggle::State::main_region_Off));
	CHECK(toggle.getCount() == 7);
	CHECK(toggle.isRaisedChanged() && toggle.getChangedValue() == 7);
	std::printf("OK\n");
	return 0;
}
