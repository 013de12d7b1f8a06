/* Drives the generated event-driven state machine Toggle; prints OK when all checks hold. */
#include <stdio.h>
#include "Toggle.h"
#include "ToggleRequired.h"

#define CHECK(condition) if (!(condition)) { printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }

int main(void)
{
	Toggle toggle;
	toggle_init(&toggle);
	toggle_enter(&toggle);
	CHECK(toggle_is_state_active(&toggle, Toggle_main_region_Off));

	/* each raised event runs the state machine */
	toggleIface_raise_toggle(&toggle);
	CHECK(toggle_is_state_active(&toggle, Toggle_main_region_On));
	CHECK(toggleIface_is_raised_changed(&toggle) && toggleIface_get_changed_value(&toggle) == 1);
	toggleIface_raise_toggle(&toggle);
	CHECK(toggle_is_state_active(&toggle, Toggle_main_region_Off));
	CHECK(!toggleIface_is_raised_changed(&toggle));
	toggleIface_raise_toggle(&toggle);
	CHECK(toggleIface_get_count(&toggle) == 2);

	/* set raises the local event bump, which the same call processes in a cycle of its own */
	toggleIface_raise_set(&toggle, 7);
	CHECK(toggle_is_state_active(&toggle, Toggle_main_region_Off));
	CHECK(toggleIface_get_count(&toggle) == 7);
	CHECK(toggleIface_is_raised_changed(&toggle) && toggleIface_get_changed_value(&toggle) == 7);
	printf("OK\n");
	return 0;
}
