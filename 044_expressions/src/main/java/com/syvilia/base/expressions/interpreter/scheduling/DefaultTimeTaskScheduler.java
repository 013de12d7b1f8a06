package com.syvilia.base.expressions.interpreter.scheduling;

import java.util.PriorityQueue;

/**
 * Runs the tasks on a thread of its own, in the order they are due (tasks due at the same time in
 * the order they were scheduled).
 */
public class DefaultTimeTaskScheduler implements ITimeTaskScheduler {

	/**
	 * A task with the time it is due.
	 */
	protected static class ScheduledTask implements Comparable<ScheduledTask> {

		final TimeTask task;

		final long due;

		final long period;

		final long order;

		ScheduledTask(TimeTask task, long due, long period, long order) {
			this.task = task;
			this.due = due;
			this.period = period;
			this.order = order;
		}

		@Override
		public int compareTo(ScheduledTask other) {
			// Tasks due at the same time run in scheduling order, which PriorityQueue alone does
			// not keep.
			return due != other.due ? Long.compare(due, other.due) : Long.compare(order, other.order);
		}
	}

	protected final PriorityQueue<ScheduledTask> tasks = new PriorityQueue<>();

	protected Thread thread;

	protected boolean running;

	protected boolean terminated;

	/**
	 * The time passed while running, in ns, up to lastUpdate.
	 */
	protected long elapsed;

	protected long lastUpdate;

	private long order;

	@Override
	public synchronized void scheduleTimeTask(TimeTask task, boolean isPeriodical, long duration) {
		updateTime();
		// A negative duration runs the task at once. A periodical task gets a period of at least 1
		// ms, so a zero duration cannot make it fall due again at the same time forever.
		long delay = Math.max(0, duration);
		tasks.add(new ScheduledTask(task, getTime() + delay, isPeriodical ? Math.max(1, delay) : 0, order++));
		notifyAll();
	}

	@Override
	public synchronized void unscheduleTimeTask(String name) {
		tasks.removeIf(scheduled -> scheduled.task.getName() != null && scheduled.task.getName().equals(name));
		notifyAll();
	}

	@Override
	public synchronized void start() {
		// The scheduler starts only once, and never after terminate.
		if (thread != null || terminated) {
			return;
		}
		running = true;
		lastUpdate = System.nanoTime();
		thread = new Thread(this::runTasks, "Time task scheduler");
		// Runs as a daemon, so the scheduler never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public synchronized void suspend() {
		// The time up to now is counted before the clock stops.
		updateTime();
		running = false;
		notifyAll();
	}

	@Override
	public synchronized void resume() {
		// The pause is not counted: time goes on from now.
		lastUpdate = System.nanoTime();
		running = true;
		notifyAll();
	}

	@Override
	public void step() {
		ScheduledTask next;
		synchronized (this) {
			updateTime();
			next = next();
			if (next == null) {
				return;
			}
			// due is in ms and elapsed in ns: a task due at 1500 ms moves elapsed to at least
			// 1_500_000_000. Max keeps the clock from going back.
			elapsed = Math.max(elapsed, next.due * 1_000_000);
		}
		next.task.getRunnable().run();
	}

	@Override
	public synchronized void terminate() {
		terminated = true;
		running = false;
		tasks.clear();
		notifyAll();
	}

	@Override
	public synchronized long getCurrentTime() {
		updateTime();
		return getTime();
	}

	/**
	 * Runs the tasks as they fall due, until the scheduler is terminated.
	 */
	protected void runTasks() {
		while (true) {
			ScheduledTask due;
			synchronized (this) {
				due = null;
				while (due == null && !terminated) {
					updateTime();
					ScheduledTask head = tasks.peek();
					if (running && head != null && head.due <= getTime()) {
						due = next();
					} else {
						// wait(0) waits until notified, which is what happens while suspended or
						// with no tasks.
						waitFor(running && head != null ? head.due - getTime() : 0);
					}
				}
				if (terminated) {
					return;
				}
			}
			due.task.getRunnable().run();
		}
	}

	/**
	 * Takes the next task off the queue, a periodical one scheduled again.
	 */
	protected ScheduledTask next() {
		ScheduledTask next = tasks.poll();
		if (next != null && next.period > 0) {
			// The next run counts from the due time, not from now, so the period does not drift.
			// The new order puts it behind tasks already due then.
			tasks.add(new ScheduledTask(next.task, next.due + next.period, next.period, order++));
		}
		return next;
	}

	protected void waitFor(long ms) {
		try {
			wait(Math.max(0, ms));
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set and ends the loop.
			Thread.currentThread().interrupt();
			terminated = true;
		}
	}

	protected void updateTime() {
		long now = System.nanoTime();
		if (running) {
			elapsed += now - lastUpdate;
		}
		lastUpdate = now;
	}

	protected long getTime() {
		return elapsed / 1_000_000;
	}
}
