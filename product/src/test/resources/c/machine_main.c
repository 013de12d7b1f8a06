/* Drives the generated cycle-based state machines Machine and Steps; prints OK when all checks hold. */
#include <stdio.h>
#include <string.h>
#include "Machine.h"
#include "MachineRequired.h"
#include "Steps.h"

#define CHECK(condition) if (!(condition)) { printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }

static sc_eventid timer_id = sc_null;
static sc_integer timer_ms = 0;
static sc_integer done_seen = -1;

sc_integer machineIface_scale(Machine* handle, sc_integer x)
{
	(void) handle;
	return 2 * x;
}

void machine_set_timer(Machine* handle, const sc_eventid evid, const sc_integer time_ms, const sc_boolean periodic)
{
	(void) handle;
	(void) periodic;
	timer_id = evid;
	timer_ms = time_ms;
}

void machine_unset_timer(Machine* handle, const sc_eventid evid)
{
	(void) handle;
	if (evid == timer_id) {
		timer_id = sc_null;
	}
}

static void on_done(void *object, sc_integer value)
{
	*((sc_integer*) object) = value;
}

int main(void)
{
	Machine machine;
	Steps steps;
	sc_observer_sc_integer observer;
	sc_subscription_sc_integer subscription;
	sc_eventid due;
	char started[] = "started";

	machine_init(&machine);
	sc_observer_sc_integer_init(&observer, &done_seen, on_done);
	sc_observable_sc_integer_subscribe(machineIface_get_done(&machine), &subscription, &observer);
	CHECK(!machine_is_active(&machine));
	machine_enter(&machine);
	CHECK(machine_is_state_active(&machine, Machine_main_region_Idle));
	CHECK(strcmp(machineIface_get_label(&machine), "idle") == 0);
	CHECK(machineIface_get_limit(&machine) == 10);

	machineIface_raise_start(&machine);
	machine_run_cycle(&machine);
	CHECK(machine_is_state_active(&machine, Machine_main_region_Active));
	CHECK(machine_is_state_active(&machine, Machine_main_region_Active_inner_Counting));
	CHECK(strcmp(machineIface_get_label(&machine), "started") == 0);
	CHECK(timer_id != sc_null && timer_ms == 100);

	/* the time event: Counting -> Waiting, raising tick */
	due = timer_id;
	machine_raise_time_event(&machine, due);
	machine_run_cycle(&machine);
	CHECK(machine_is_state_active(&machine, Machine_main_region_Active_inner_Waiting));
	CHECK(machineIface_is_raised_tick(&machine));
	CHECK(timer_id == sc_null);

	/* Waiting's guard compares the label's text, not where it is */
	machineIface_set_label(&machine, started);
	machineIface_raise_add(&machine, 3);
	machine_run_cycle(&machine);
	CHECK(!machineIface_is_raised_tick(&machine));
	CHECK(machine_is_state_active(&machine, Machine_main_region_Active_inner_Counting));
	CHECK(machineIface_get_total(&machine) == 3);

	/* the choice: 3 + scale(4) = 11 >= limit, so Full with done : 11 */
	machineIface_raise_add(&machine, 4);
	machine_run_cycle(&machine);
	CHECK(machine_is_state_active(&machine, Machine_main_region_Active_inner_Full));
	CHECK(machineIface_get_total(&machine) == 11);
	CHECK(machineIface_is_raised_done(&machine) && machineIface_get_done_value(&machine) == 11);
	CHECK(done_seen == 11);

	/* the history: pause, then resume into Full */
	machineIface_raise_pause(&machine);
	machine_run_cycle(&machine);
	CHECK(!machineIface_is_raised_done(&machine));
	CHECK(machine_is_state_active(&machine, Machine_main_region_Paused));
	CHECK(!machine_is_state_active(&machine, Machine_main_region_Active));
	machineIface_raise_resume(&machine);
	machine_run_cycle(&machine);
	CHECK(machine_is_state_active(&machine, Machine_main_region_Active_inner_Full));

	machineIface_set_total(&machine, 0);
	CHECK(machineIface_get_total(&machine) == 0);
	machine_exit(&machine);
	CHECK(!machine_is_active(&machine));
	CHECK(!machine_is_final(&machine));

	/* super steps: go leads to Middle, whose guard holds then, so the same cycle goes on to End */
	steps_init(&steps);
	steps_enter(&steps);
	stepsIface_raise_go(&steps);
	steps_run_cycle(&steps);
	CHECK(steps_is_state_active(&steps, Steps_main_region_End));
	CHECK(stepsIface_get_visited(&steps) == 11);
	printf("OK\n");
	return 0;
}
