package com.syvilia.sct.fmi.generator.fmu.files;

import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Emits sc_timer_service.c, the timer service of the FMU that {@link TimerServiceHeader} declares. Its
 * time is the simulated time that the FMU proceeds: the timers wait in a list ordered by their due time
 * (and, at the same time, by their priority); a timer that is due raises its time event in the state
 * machine, or, for the run cycle of a cycle-based state machine, which is a periodic timer of its own
 * that comes after the time events due with it, runs a cycle. A periodic timer is due again after its
 * period.
 */
public class TimerService implements IContentTemplate {

	@Override
	public String content(ExecutionFlow s, GeneratorEntry entry, @Extension IGenArtifactConfigurations locations) {
		// The template goes through formatted(), so a literal percent sign in the C code must be
		// written %%. The only %s is the header's path relative to sc_timer_service.c.
		return """
				/*
				 * Timer Service
				 */

				#include "%s"

				void sc_timer_service_init(
					sc_timer_service_t * ts,
					sc_raise_time_event_fp raise_event_func,
					sc_run_cycle_fp run_cycle_func,
					sc_boolean event_driven,
					sc_integer cycle_period,
					void* handle,
					fmi2CallbackFunctions* functionsCallback
				) {
					ts->tasks = sc_null;
					ts->raise_event_func = raise_event_func;
					ts->run_cycle_func = run_cycle_func;
					ts->event_driven = event_driven;
					ts->cycle_period = cycle_period;
					ts->handle = handle;
					ts->functionsCallback = functionsCallback;
					ts->current_time_ms = 0;
					if (!event_driven && run_cycle_func != sc_null) {
						sc_timer_t run_cycle;
						sc_timer_init(&run_cycle, cycle_period, bool_true, sc_null);
						run_cycle.isRunCycle = bool_true;
						run_cycle.priority = 1;
						insert_timer(ts, run_cycle);
					}
				}

				void sc_timer_init(sc_timer_t * t, sc_integer time_ms, sc_boolean periodic, sc_eventid evid) {
					t->rel_time_ms = time_ms;
					t->abs_time_ms = 0;
					t->periodic = periodic;
					t->pt_evid = evid;
					t->priority = 0;
					t->isRunCycle = bool_false;
				}

				/* Earlier due times first, then lower priorities. */
				sc_integer compare(sc_timer_t * a, sc_timer_t * b) {
					if (a->abs_time_ms != b->abs_time_ms) {
						return a->abs_time_ms - b->abs_time_ms;
					}
					return a->priority - b->priority;
				}

				/* The timer becomes due its time after the current time. */
				void insert_timer(sc_timer_service_t * ts, sc_timer_t te) {
					sc_timer_task_t ** link = &(ts->tasks);
					sc_timer_task_t * task = (sc_timer_task_t *) ts->functionsCallback->allocateMemory(1, sizeof(sc_timer_task_t));
					te.abs_time_ms = ts->current_time_ms + te.rel_time_ms;
					task->timer = te;
					while (*link != sc_null && compare(&((*link)->timer), &te) <= 0) {
						link = &((*link)->next);
					}
					task->next = *link;
					*link = task;
				}

				void delete_task(sc_timer_service_t * ts, sc_timer_task_t* task) {
					sc_timer_task_t ** link = &(ts->tasks);
					while (*link != sc_null && *link != task) {
						link = &((*link)->next);
					}
					if (task != sc_null && *link == task) {
						*link = task->next;
						ts->functionsCallback->freeMemory(task);
					}
				}

				sc_timer_task_t * find_time_event(sc_timer_service_t * ts, sc_eventid evid) {
					sc_timer_task_t * task = ts->tasks;
					while (task != sc_null && (task->timer.isRunCycle || task->timer.pt_evid != evid)) {
						task = task->next;
					}
					return task;
				}

				/* Takes the next timer out of the list; the caller frees it. */
				sc_timer_task_t * pop_task(sc_timer_service_t * ts) {
					sc_timer_task_t * task = ts->tasks;
					if (task != sc_null) {
						ts->tasks = task->next;
					}
					return task;
				}

				/* Makes the next timer due: the time proceeds to it, it is set again if it is periodic, and it fires. */
				sc_timer_t sc_timer_service_proceed(sc_timer_service_t * ts) {
					sc_timer_task_t * task = pop_task(ts);
					sc_timer_t timer = task->timer;
					ts->functionsCallback->freeMemory(task);
					ts->current_time_ms = timer.abs_time_ms;
					if (timer.periodic) {
						insert_timer(ts, timer);
					}
					if (timer.isRunCycle) {
						ts->run_cycle_func(ts->handle);
					} else {
						ts->raise_event_func(ts->handle, timer.pt_evid);
					}
					return timer;
				}

				/* Proceeds the time, making due the timers on the way. */
				void sc_timer_service_proceed_time(sc_timer_service_t * ts, sc_integer time_ms) {
					sc_integer end = ts->current_time_ms + time_ms;
					while (ts->tasks != sc_null && ts->tasks->timer.abs_time_ms <= end) {
						sc_timer_service_proceed(ts);
					}
					ts->current_time_ms = end;
				}

				void sc_timer_service_proceed_cycles(sc_timer_service_t * ts, sc_integer cycles) {
					sc_timer_service_proceed_time(ts, cycles * ts->cycle_period);
				}

				/* The time the next timer is due; the current time if there is none. */
				sc_integer sc_timer_service_next_time(sc_timer_service_t * ts) {
					return ts->tasks != sc_null ? ts->tasks->timer.abs_time_ms : ts->current_time_ms;
				}

				void sc_timer_service_clear_all_timer(sc_timer_service_t * ts) {
					while (ts->tasks != sc_null) {
						ts->functionsCallback->freeMemory(pop_task(ts));
					}
				}
				""".formatted(locations.relativeTo("sc_timer_service.h", "sc_timer_service.c"));
	}
}
