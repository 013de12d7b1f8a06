package com.syvilia.sct.generator.python.submodules;

import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtend2.lib.StringConcatenation;

/**
 * Generator fragment for the events a run cycle takes in one after the other. A cycle-based state
 * machine takes none: its run cycle sees the events raised since the last cycle, all at once. The
 * event-driven variant ({@link com.syvilia.sct.generator.python.eventdriven.EventDrivenEventCode})
 * takes them from its queues.
 */
public class EventCode implements com.syvilia.sct.generator.core.submodules.lifecycle.EventCode {

	/**
	 * Statements that raise the next waiting event, if there is one.
	 */
	@Override
	public CharSequence eventNextCode(final ExecutionFlow it) {
		// A cycle-based state machine has no queued event to raise, so @nextEvent yields no
		// statements.
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}

	/**
	 * The value of <code>condition_0</code>, whether a further cycle is to run, and the statements
	 * that raise its event: a run cycle continues with <code>condition_0 = </code> followed by this
	 * code.
	 */
	@Override
	public CharSequence getNextEventCode(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		// "False" ends the run cycle's while loop after its first pass. The newline finishes the
		// "condition_0 = " line.
		_builder.append("False");
		_builder.newLine();
		return _builder;
	}
}
