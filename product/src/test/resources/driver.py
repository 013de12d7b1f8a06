"""Drives the state machines that the Python generator wrote for the job test.

Usage: python3 driver.py <output folder> <base package> <scenario>

The output folder goes on the module path; the modules of the state machines are imported from the
base package ("" for none). Each scenario checks how a state machine behaves and prints "OK"; a
failed check ends the script with an AssertionError (exit code 1).
"""
import importlib
import sys
import time


def load(package, name):
    module = importlib.import_module(package + "." + name if package else name)
    return getattr(module, name)


def check(condition, message):
    if not condition:
        raise AssertionError(message)


class FakeTimer:
    """A timer service that only records the scheduled time events; the test raises them."""

    def __init__(self):
        self.timers = {}

    def set_timer(self, callback, event_id, interval, periodic):
        self.timers[event_id] = (callback, interval, periodic)

    def unset_timer(self, callback, event_id):
        self.timers.pop(event_id, None)


class Operations:
    """The operation callback of Counter: records the calls of its operation log."""

    def __init__(self):
        self.calls = []

    def log(self, msg):
        self.calls.append(msg)


class Recorder:
    """An observer of an out event."""

    def __init__(self):
        self.values = []

    def next(self, value=None):
        self.values.append(value)


def counter_until_waiting(Counter, timer, wait):
    """Enters Counter, starts it, adds 5 (and -3, which the guard refuses) and lets its time event
    fire: wait() raises it."""
    S = Counter.State
    sm = Counter()
    operations = Operations()
    sm.operation_callback = operations
    sm.timer_service = timer
    check(not sm.is_active(), "active before enter")

    sm.enter()
    check(sm.is_active(), "not active after enter")
    check(sm.is_state_active(S.main_region_Idle), "Idle not active after enter")
    check(sm.label == "idle", "label after enter: %r" % sm.label)
    check(sm.total == 0, "total after enter: %r" % sm.total)

    sm.raise_start()
    sm.run_cycle()
    check(sm.is_state_active(S.main_region_Running), "Running not active after start")
    check(sm.is_state_active(S.main_region_Running_inner_Counting), "Counting not active after start")
    check(not sm.is_state_active(S.main_region_Idle), "Idle still active after start")
    check(sm.label == "running", "label in Running: %r" % sm.label)
    check(operations.calls == ["started"], "operation calls: %r" % operations.calls)

    sm.raise_add(5)
    sm.run_cycle()
    check(sm.total == 5, "total after add(5): %r" % sm.total)
    check(sm.lastAdd == 5, "lastAdd after add(5), assigned inside the addition: %r" % sm.lastAdd)
    check(sm.is_state_active(S.main_region_Running_inner_Counting), "Counting not active after add(5)")
    sm.raise_add(-3)
    sm.run_cycle()
    check(sm.total == 5, "total after add(-3), which the guard refuses: %r" % sm.total)

    check(not sm.is_raised_tick(), "tick raised before the time event")
    wait(sm)
    sm.run_cycle()
    check(sm.is_state_active(S.main_region_Running_inner_Waiting), "Waiting not active after the time event")
    check(sm.is_raised_tick(), "tick not raised by the time event")
    sm.run_cycle()
    check(not sm.is_raised_tick(), "tick still raised a cycle later")
    return sm


def counter_stop(Counter, sm):
    S = Counter.State
    recorder = Recorder()
    if hasattr(sm, "done_observable"):
        sm.done_observable.subscribe(recorder)
    sm.raise_add(2)
    sm.run_cycle()
    check(sm.total == 7, "total after add(2) in Waiting: %r" % sm.total)
    check(sm.is_state_active(S.main_region_Running_inner_Counting), "Counting not active after add(2) in Waiting")

    sm.raise_stop()
    sm.run_cycle()
    check(sm.is_state_active(S.main_region_Idle), "Idle not active after stop")
    check(not sm.is_state_active(S.main_region_Running), "Running still active after stop")
    check(sm.is_raised_done(), "done not raised by stop")
    check(sm.done_value == 7, "value of done: %r" % sm.done_value)
    if hasattr(sm, "done_observable"):
        check(recorder.values == [7], "observed done: %r" % recorder.values)
    check(sm.label == "idle", "label back in Idle: %r" % sm.label)

    sm.exit()
    check(not sm.is_active(), "active after exit")


def counter_fake_timer(package):
    Counter = load(package, "Counter")
    timer = FakeTimer()

    def fire(sm):
        check(len(timer.timers) == 1, "scheduled time events: %r" % timer.timers)
        event_id, (callback, interval, periodic) = next(iter(timer.timers.items()))
        check(callback is sm and interval == 100 and not periodic,
              "time event scheduled as %r" % ((callback, interval, periodic),))
        sm.time_elapsed(event_id)

    sm = counter_until_waiting(Counter, timer, fire)
    check(timer.timers == {}, "time event still scheduled in Waiting: %r" % timer.timers)
    counter_stop(Counter, sm)
    check(timer.timers == {}, "time event still scheduled in Idle: %r" % timer.timers)


def counter_default_timer(package, library_package):
    Counter = load(package, "Counter")
    Timer = importlib.import_module(library_package + ".timer.sct_timer").Timer
    timer = Timer()

    def wait(sm):
        # the time event (after 100 ms) is raised by the timer's thread meanwhile
        time.sleep(1.0)

    try:
        sm = counter_until_waiting(Counter, timer, wait)
        counter_stop(Counter, sm)
    finally:
        timer.cancel()


def counter_runtime_service(package):
    """The runtime template's service runs the cycles of Counter."""
    Counter = load(package, "Counter")
    RuntimeService = importlib.import_module(package + ".counter_runtime_service").RuntimeService
    sm = Counter()
    sm.operation_callback = Operations()
    sm.timer_service = FakeTimer()
    sm.enter()
    sm.raise_start()
    service = RuntimeService(sm, 10)
    service.start()
    try:
        deadline = time.time() + 5
        while time.time() < deadline and not sm.is_state_active(Counter.State.main_region_Running):
            time.sleep(0.01)
        check(sm.is_state_active(Counter.State.main_region_Running), "Running not active: no cycle ran")
    finally:
        service.stop()


def toggle(package):
    Toggle = load(package, "Toggle")
    S = Toggle.State
    sm = Toggle()
    sm.enter()
    check(sm.is_state_active(S.main_region_Off), "Off not active after enter")

    # event-driven: raising an event runs the cycles
    sm.raise_toggle()
    check(sm.is_state_active(S.main_region_On), "On not active after toggle")
    check(sm.count == 1, "count after toggle: %r" % sm.count)
    check(sm.is_raised_changed() and sm.changed_value == 1, "changed after toggle: %r" % sm.changed_value)

    # the local event bump waits in the internal queue and is processed by a cycle of its own
    sm.raise_set(5)
    check(sm.is_state_active(S.main_region_Off), "Off not active after set and bump")
    check(sm.count == 5, "count after set(5): %r" % sm.count)
    check(sm.is_raised_changed() and sm.changed_value == 5, "changed after bump: %r" % sm.changed_value)

    sm.raise_toggle()
    sm.raise_toggle()
    check(sm.is_state_active(S.main_region_Off), "Off not active after two toggles")
    check(sm.count == 6, "count after two toggles: %r" % sm.count)
    sm.exit()
    check(not sm.is_active(), "active after exit")


if __name__ == "__main__":
    output, package, scenario = sys.argv[1:4]
    sys.path.insert(0, output)
    if scenario == "counter":
        counter_fake_timer(package)
    elif scenario == "counter-default-timer":
        counter_default_timer(package, sys.argv[4])
    elif scenario == "counter-runtime-service":
        counter_runtime_service(package)
    elif scenario == "toggle":
        toggle(package)
    else:
        raise SystemExit("unknown scenario " + scenario)
    print("OK")
