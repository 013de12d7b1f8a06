package com.syvilia.base.expressions.interpreter.scheduling;

/**
 * Runs tasks after a delay, e.g. the time events of a simulation, on its own time: the time passes
 * from {@link #start()} on and stands still while the scheduler is suspended.
 */
public interface ITimeTaskScheduler {

	/**
	 * A named task.
	 */
	class TimeTask {

		private final String name;

		private final Runnable runnable;

		public TimeTask(String name, Runnable runnable) {
			this.name = name;
			this.runnable = runnable;
		}

		public String getName() {
			return name;
		}

		public Runnable getRunnable() {
			return runnable;
		}
	}

	/**
	 * Runs the task after the duration (ms), and then every duration when it is periodical.
	 */
	void scheduleTimeTask(TimeTask task, boolean isPeriodical, long duration);

	/**
	 * Removes the tasks with the name.
	 */
	void unscheduleTimeTask(String name);

	/**
	 * Time counts from here. The default scheduler ignores a second call and any call after
	 * terminate.
	 */
	void start();

	/**
	 * Stops the clock; tasks that fall due wait for resume.
	 */
	void suspend();

	/**
	 * The clock goes on from the time at which suspend stopped it.
	 */
	void resume();

	/**
	 * Runs the next task at once, the time moved on to when it was due.
	 */
	void step();

	/**
	 * Ends the scheduler; its tasks do not run.
	 */
	void terminate();

	/**
	 * The scheduler's time in ms since it started.
	 */
	long getCurrentTime();
}
