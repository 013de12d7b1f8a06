/* Connects the YET tracer to the generated state machine Lamp, drives it and prints the trace lines. */
#include <stdio.h>
#include "Lamp.h"
#include "LampRequired.h"
#include "LampTracer.h"

static yet_timestamp now = 0;

yet_timestamp yet_current_timestamp()
{
	return now;
}

void lamp_set_timer(Lamp* handle, const sc_eventid evid, const sc_integer time_ms, const sc_boolean periodic)
{
	(void) handle;
	(void) evid;
	(void) time_ms;
	(void) periodic;
}

void lamp_unset_timer(Lamp* handle, const sc_eventid evid)
{
	(void) handle;
	(void) evid;
}

static void print_line(void *object, void *line)
{
	(void) object;
	printf("%s\n", (char *) line);
}

int main(void)
{
	Lamp lamp;
	yet_sc_tracer tracer;
	sc_observer printer;
	sc_subscription subscription;
	char off[] = "#3,off";
	char dim[] = "#4,dim,7";
	char level[] = "#5,knob.level,11";
	char scoped[] = "#6,lamp.knob.level,12";

	lamp_init(&lamp);
	lamp_init_sc_tracer(&tracer, &lamp);
	sc_observer_init(&printer, sc_null, print_line);
	sc_observable_subscribe(&(tracer.scope.trace_messages), &subscription, &printer);
	now = 1;
	lamp_enter(&lamp);
	now = 2;
	lampIface_raise_on(&lamp);
	lamp_run_cycle(&lamp);
	/* a message of the host raises off, which is not sent back */
	now = 3;
	yet_scope_accept_message(&(tracer.scope), off);
	lamp_run_cycle(&lamp);
	/* the host raises dim with its value and sets knob.level by its key, bare and under the scope */
	now = 4;
	yet_scope_accept_message(&(tracer.scope), dim);
	lamp_run_cycle(&lamp);
	now = 5;
	yet_scope_accept_message(&(tracer.scope), level);
	now = 6;
	yet_scope_accept_message(&(tracer.scope), scoped);
	return 0;
}
