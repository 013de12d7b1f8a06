package com.syvilia.base.expressions.interpreter.base;

import java.util.List;

/**
 * Executes programs (expressions, the steps of an execution flow...) that an execution (a
 * {@link BaseExecution}) breaks into instructions. The instructions work on a value stack: an
 * expression leaves its result on it, e.g. a reference leaves the slot it names and
 * {@link BaseExecution#_value()} replaces that by the slot's value.
 */
public interface IInterpreter {

	/**
	 * Executes the program for the instance until it is done and returns the value that it leaves on
	 * the value stack, null if it leaves none.
	 */
	Object evaluate(Object program, Instance instance);

	/**
	 * The value of the null literal on the value stack. Assigned to a slot it clears the slot.
	 */
	final class Null {

		/**
		 * The only instance, so it can be recognised with instanceof or by identity.
		 */
		public static final Null NULL = new Null();

		/**
		 * A private constructor keeps NULL the only instance.
		 */
		private Null() {
		}

		@Override
		public String toString() {
			// Lets messages such as "Cannot assign null to ..." read naturally.
			return "null";
		}
	}

	/**
	 * Something that runs, e.g. a statechart instance: it knows the symbols of its own slot.
	 */
	interface Instance {

		/**
		 * The slot (or value) named by the symbol in the owner, or null if this instance does not know
		 * it.
		 */
		Object resolve(Object owner, Object symbol);
	}

	/**
	 * The state of an execution: the value stack and the instructions still to run. Instructions run
	 * in the order they are issued; those issued while an instruction runs come right after it, before
	 * the ones that were issued earlier and have not run yet.
	 */
	interface Context {

		/**
		 * The slot (or value) named by the symbol in the owner: a String names a slot, a Long selects
		 * an element of an array. A null owner stands for the scope the program runs in.
		 */
		Object resolve(Object owner, Object symbol);

		/**
		 * Issues the execution of a program: the execution breaks it into instructions when it runs.
		 */
		void exec(Object program);

		/**
		 * Issues an action.
		 */
		void execute(Runnable action);

		/**
		 * Issues a program that the context executes by its own means, e.g. a meta call or a reference
		 * to a state. It leaves its value on the value stack.
		 */
		void delegate(Object program);

		void pushValue(Object value);

		Object popValue();

		/**
		 * The value that an entry of the value stack stands for: the value of a slot, any other value
		 * itself.
		 */
		Object getValue(Object slot);

		/**
		 * Assigns the value to the slot.
		 */
		void setValue(Object slot, Object value);

		/**
		 * Raises the event (its slot) with the value, null for none.
		 */
		void raise(Object event, Object value);

		/**
		 * Calls the operation of the call (an operation call expression) with the argument values and
		 * returns its result.
		 */
		Object call(Object call, List<Object> arguments);
	}
}
