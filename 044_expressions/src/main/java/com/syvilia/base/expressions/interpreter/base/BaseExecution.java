package com.syvilia.base.expressions.interpreter.base;

/**
 * Breaks programs into the instructions that the context of an interpreter runs.
 */
public abstract class BaseExecution {

	protected IInterpreter.Context context;

	public void setContext(IInterpreter.Context context) {
		this.context = context;
	}

	/**
	 * Issues the instructions that execute the program.
	 */
	public abstract void execution(Object program);

	/**
	 * Issues the execution of a program.
	 */
	protected void _exec(Object program) {
		// The program is broken into instructions only when this instruction runs, not at this
		// call.
		context.exec(program);
	}

	/**
	 * Issues the replacement of the top of the value stack by the value it stands for, e.g. a slot by
	 * its value.
	 */
	protected void _value() {
		// The pop and push happen when the issued action runs, not now. The instructions that
		// leave the entry must therefore be issued before this one.
		context.execute(() -> context.pushValue(context.getValue(context.popValue())));
	}

	/**
	 * Issues an action.
	 */
	protected void _execute(Runnable action) {
		context.execute(action);
	}

	/**
	 * Issues a program that the context executes by its own means.
	 */
	protected void _delegate(Object program) {
		context.delegate(program);
	}
}
