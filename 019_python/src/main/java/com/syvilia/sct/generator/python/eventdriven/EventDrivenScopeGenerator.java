/*
 * Generates the Python raise methods for an event-driven state machine's incoming and local
 * events. Each event is either queued or has its flag set at once. Both overrides first ask
 * EventQueue, for the execution flow that owns the event, whether the matching queue exists, and
 * then ask whether the event carries a value. That selects one of four text templates. In the
 * queued templates the public raise method only puts a callable onto a queue, and a second
 * generated callback sets the flag, plus the value if there is one. The queue attributes named
 * here are created by EventDrivenStatemachine, so the emitted names must match the text that class
 * writes.
 */
package com.syvilia.sct.generator.python.eventdriven;

import com.google.inject.Inject;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.generator.python.submodules.ScopeGenerator;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

public class EventDrivenScopeGenerator extends ScopeGenerator {

	/**
	 * Answers, per execution flow, whether an incoming queue and an internal queue are needed.
	 * Both overrides base their top-level branch on it.
	 */
	@Inject
	@Extension
	protected EventQueue _eventQueue;

	/**
	 * Supplies the generated Python names: the raise method, its callback, the event flag
	 * attribute and the value attribute.
	 */
	@Inject
	@Extension
	private Naming _naming;

	/**
	 * Maps an event to its execution flow and reports whether the event carries a value, which
	 * decides the method signatures below.
	 */
	@Inject
	@Extension
	private SExecExtensions _sExecExtensions;

	/**
	 * Returns Python source for raising one incoming event. For example, a valued event on a flow
	 * with an incoming queue produces two defs: a raise method that enqueues a lambda and calls
	 * run_cycle, and a callback that sets the flag and value. The same event without a queue
	 * produces a single def that sets the flag and value, then calls run_cycle.
	 */
	@Override
	protected CharSequence inEventMethod(final EventDefinition event) {
		CharSequence _xblockexpression = null;
		{
			// The test is made on the whole flow, not the single event, so every incoming event of
			// one state machine takes the same branch. It must agree with internalScopeMembers,
			// which creates in_event_queue only under the same test, or the emitted put would
			// reference an attribute that was never assigned.
			boolean _requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(this._sExecExtensions.flow(event));
			if (_requiresIncomingEventQueue) {
				CharSequence _xifexpression = null;
				// A value adds the value parameter to both generated signatures and an extra
				// assignment to the value attribute.
				boolean _hasValue = this._sExecExtensions.hasValue(event);
				if (_hasValue) {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("def ");
					CharSequence _raiseFunctionName = this._naming.raiseFunctionName(event);
					_builder.append(_raiseFunctionName);
					_builder.append("(self, value):");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"Raise method for event ");
					String _identifier = this._naming.identifier(event);
					// The second argument is Xtend's indentation. If the inserted text spans
					// several lines, each later line is prefixed with a tab so it stays inside the
					// def body.
					_builder.append(_identifier, "	");
					_builder.append(".");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"");
					_builder.newLine();
					_builder.append("\t");
					_builder.append("self.");
					// The inherited statemachine(event) text is placed directly between "self."
					// and "in_event_queue". Any separator it needs must therefore come from that
					// method.
					String _statemachine = this.statemachine(event);
					_builder.append(_statemachine, "	");
					// A lambda is enqueued instead of the callback so that the argument passed to
					// the raise method is captured now and handed over later. The queued item is
					// then called with no arguments, which is how __execute_queued_event in
					// EventDrivenStatemachine invokes it.
					_builder.append("in_event_queue.put(lambda: self.");
					CharSequence _raiseCallFunctionName = this._naming.raiseCallFunctionName(event);
					_builder.append(_raiseCallFunctionName, "	");
					_builder.append("(value))");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("self.");
					String _statemachine_1 = this.statemachine(event);
					_builder.append(_statemachine_1, "	");
					// The put comes before run_cycle in the emitted body, so the item is already
					// in the queue when the cycle is started.
					_builder.append("run_cycle()");
					_builder.newLineIfNotEmpty();
					// Empty line between the two generated defs in the emitted source.
					_builder.newLine();
					// In the queued branch this callback is the only generated code that sets the
					// event flag and value. The raise method above never touches them.
					_builder.append("def ");
					CharSequence _raiseCallFunctionName_1 = this._naming.raiseCallFunctionName(event);
					_builder.append(_raiseCallFunctionName_1);
					_builder.append("(self, value):");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"Raise callback for event ");
					String _identifier_1 = this._naming.identifier(event);
					_builder.append(_identifier_1, "	");
					_builder.append(".");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"");
					_builder.newLine();
					_builder.append("\t");
					_builder.append("self.");
					String _identifier_2 = this._naming.identifier(event);
					_builder.append(_identifier_2, "	");
					_builder.append(" = True");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("self.");
					String _valueIdentifier = this._naming.getValueIdentifier(event);
					_builder.append(_valueIdentifier, "	");
					_builder.append(" = value");
					_builder.newLineIfNotEmpty();
					_builder.newLine();
					_xifexpression = _builder;
				} else {
					// Without a value the bound callback itself is enqueued, since it takes no
					// arguments and can be called as it is.
					StringConcatenation _builder_1 = new StringConcatenation();
					_builder_1.append("def ");
					CharSequence _raiseFunctionName_2 = this._naming.raiseFunctionName(event);
					_builder_1.append(_raiseFunctionName_2);
					_builder_1.append("(self):");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"Raise method for event ");
					String _identifier_3 = this._naming.identifier(event);
					_builder_1.append(_identifier_3, "	");
					_builder_1.append(".");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"");
					_builder_1.newLine();
					_builder_1.append("\t");
					_builder_1.append("self.");
					String _statemachine_2 = this.statemachine(event);
					_builder_1.append(_statemachine_2, "	");
					// Unlike the valued case, no lambda wraps the callback; the method reference
					// is passed unchanged to put.
					_builder_1.append("in_event_queue.put(self.");
					CharSequence _raiseCallFunctionName_2 = this._naming.raiseCallFunctionName(event);
					_builder_1.append(_raiseCallFunctionName_2, "	");
					_builder_1.append(")");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("self.");
					String _statemachine_3 = this.statemachine(event);
					_builder_1.append(_statemachine_3, "	");
					_builder_1.append("run_cycle()");
					_builder_1.newLineIfNotEmpty();
					_builder_1.newLine();
					_builder_1.append("def ");
					CharSequence _raiseCallFunctionName_3 = this._naming.raiseCallFunctionName(event);
					_builder_1.append(_raiseCallFunctionName_3);
					_builder_1.append("(self):");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"Raise callback for event ");
					String _identifier_4 = this._naming.identifier(event);
					_builder_1.append(_identifier_4, "	");
					_builder_1.append(".");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"");
					_builder_1.newLine();
					_builder_1.append("\t");
					_builder_1.append("self.");
					String _identifier_5 = this._naming.identifier(event);
					_builder_1.append(_identifier_5, "	");
					_builder_1.append(" = True");
					_builder_1.newLineIfNotEmpty();
					_builder_1.newLine();
					_xifexpression = _builder_1;
				}
				_xblockexpression = _xifexpression;
			} else {
				// No incoming queue on this flow: the raise method sets the flag itself and no
				// separate callback is emitted.
				CharSequence _xifexpression_1 = null;
				boolean _hasValue_1 = this._sExecExtensions.hasValue(event);
				if (_hasValue_1) {
					StringConcatenation _builder_2 = new StringConcatenation();
					_builder_2.append("def ");
					CharSequence _raiseFunctionName_3 = this._naming.raiseFunctionName(event);
					_builder_2.append(_raiseFunctionName_3);
					_builder_2.append("(self, value):");
					_builder_2.newLineIfNotEmpty();
					_builder_2.append("\t");
					_builder_2.append("\"\"\"Raise method for event ");
					String _identifier_6 = this._naming.identifier(event);
					_builder_2.append(_identifier_6, "	");
					_builder_2.append(".");
					_builder_2.newLineIfNotEmpty();
					_builder_2.append("\t");
					_builder_2.append("\"\"\"");
					_builder_2.newLine();
					_builder_2.append("\t");
					_builder_2.append("self.");
					String _identifier_7 = this._naming.identifier(event);
					_builder_2.append(_identifier_7, "	");
					_builder_2.append(" = True");
					_builder_2.newLineIfNotEmpty();
					_builder_2.append("\t");
					_builder_2.append("self.");
					String _valueIdentifier_1 = this._naming.getValueIdentifier(event);
					_builder_2.append(_valueIdentifier_1, "	");
					_builder_2.append(" = value");
					_builder_2.newLineIfNotEmpty();
					// The flag and value assignments are emitted before run_cycle, so both are
					// already set when the cycle is called.
					_builder_2.append("\t");
					_builder_2.append("self.");
					String _statemachine_4 = this.statemachine(event);
					_builder_2.append(_statemachine_4, "	");
					_builder_2.append("run_cycle()");
					_builder_2.newLineIfNotEmpty();
					_builder_2.newLine();
					_xifexpression_1 = _builder_2;
				} else {
					// The simplest case has no queue and no value: the method sets the flag and
					// calls run_cycle.
					StringConcatenation _builder_3 = new StringConcatenation();
					_builder_3.append("def ");
					CharSequence _raiseFunctionName_4 = this._naming.raiseFunctionName(event);
					_builder_3.append(_raiseFunctionName_4);
					_builder_3.append("(self):");
					_builder_3.newLineIfNotEmpty();
					_builder_3.append("\t");
					_builder_3.append("\"\"\"Raise method for event ");
					String _identifier_8 = this._naming.identifier(event);
					_builder_3.append(_identifier_8, "	");
					_builder_3.append(".");
					_builder_3.newLineIfNotEmpty();
					_builder_3.append("\t");
					_builder_3.append("\"\"\"");
					_builder_3.newLine();
					_builder_3.append("\t");
					_builder_3.append("self.");
					String _identifier_9 = this._naming.identifier(event);
					_builder_3.append(_identifier_9, "	");
					_builder_3.append(" = True");
					_builder_3.newLineIfNotEmpty();
					_builder_3.append("\t");
					_builder_3.append("self.");
					String _statemachine_5 = this.statemachine(event);
					_builder_3.append(_statemachine_5, "	");
					_builder_3.append("run_cycle()");
					_builder_3.newLineIfNotEmpty();
					_builder_3.newLine();
					_xifexpression_1 = _builder_3;
				}
				_xblockexpression = _xifexpression_1;
			}
		}
		return _xblockexpression;
	}

	/**
	 * Returns Python source for raising a local event. It follows inEventMethod with two
	 * differences. It uses __internal_event_queue instead of in_event_queue, and no branch emits
	 * run_cycle, so raising a local event never starts a cycle from inside the generated method.
	 */
	@Override
	protected CharSequence localEventMethod(final EventDefinition event) {
		CharSequence _xblockexpression = null;
		{
			// Uses the internal-queue test on the event's flow. EventDrivenStatemachine creates
			// __internal_event_queue only under the same test.
			boolean _requiresInternalEventQueue = this._eventQueue.requiresInternalEventQueue(this._sExecExtensions.flow(event));
			if (_requiresInternalEventQueue) {
				CharSequence _xifexpression = null;
				boolean _hasValue = this._sExecExtensions.hasValue(event);
				if (_hasValue) {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("def ");
					CharSequence _raiseFunctionName = this._naming.raiseFunctionName(event);
					_builder.append(_raiseFunctionName);
					_builder.append("(self, value):");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"Raise method for event ");
					String _identifier = this._naming.identifier(event);
					_builder.append(_identifier, "	");
					_builder.append(".");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"");
					_builder.newLine();
					_builder.append("\t");
					// The attribute name is written literally here and in EventDrivenStatemachine,
					// and both spellings must stay identical. Unlike in inEventMethod, no
					// statemachine(event) prefix is inserted.
					_builder.append("self.__internal_event_queue.put(lambda: self.");
					CharSequence _raiseCallFunctionName = this._naming.raiseCallFunctionName(event);
					_builder.append(_raiseCallFunctionName, "	");
					_builder.append("(value))");
					_builder.newLineIfNotEmpty();
					_builder.newLine();
					_builder.append("def ");
					CharSequence _raiseCallFunctionName_1 = this._naming.raiseCallFunctionName(event);
					_builder.append(_raiseCallFunctionName_1);
					_builder.append("(self, value):");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"Raise callback for event ");
					String _identifier_1 = this._naming.identifier(event);
					_builder.append(_identifier_1, "	");
					_builder.append(".");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("\"\"\"");
					_builder.newLine();
					_builder.append("\t");
					_builder.append("self.");
					String _identifier_2 = this._naming.identifier(event);
					_builder.append(_identifier_2, "	");
					_builder.append(" = True");
					_builder.newLineIfNotEmpty();
					_builder.append("\t");
					_builder.append("self.");
					String _valueIdentifier = this._naming.getValueIdentifier(event);
					_builder.append(_valueIdentifier, "	");
					_builder.append(" = value");
					_builder.newLineIfNotEmpty();
					_builder.newLine();
					_xifexpression = _builder;
				} else {
					StringConcatenation _builder_1 = new StringConcatenation();
					_builder_1.append("def ");
					CharSequence _raiseFunctionName_2 = this._naming.raiseFunctionName(event);
					_builder_1.append(_raiseFunctionName_2);
					_builder_1.append("(self):");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"Raise method for event ");
					String _identifier_3 = this._naming.identifier(event);
					_builder_1.append(_identifier_3, "	");
					_builder_1.append(".");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"");
					_builder_1.newLine();
					_builder_1.append("\t");
					// The bound callback is enqueued directly because it takes no arguments.
					_builder_1.append("self.__internal_event_queue.put(self.");
					CharSequence _raiseCallFunctionName_2 = this._naming.raiseCallFunctionName(event);
					_builder_1.append(_raiseCallFunctionName_2, "	");
					_builder_1.append(")");
					_builder_1.newLineIfNotEmpty();
					_builder_1.newLine();
					_builder_1.append("def ");
					CharSequence _raiseCallFunctionName_3 = this._naming.raiseCallFunctionName(event);
					_builder_1.append(_raiseCallFunctionName_3);
					_builder_1.append("(self):");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"Raise callback for event ");
					String _identifier_4 = this._naming.identifier(event);
					_builder_1.append(_identifier_4, "	");
					_builder_1.append(".");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append("\"\"\"");
					_builder_1.newLine();
					_builder_1.append("\t");
					_builder_1.append("self.");
					String _identifier_5 = this._naming.identifier(event);
					_builder_1.append(_identifier_5, "	");
					_builder_1.append(" = True");
					_builder_1.newLineIfNotEmpty();
					_builder_1.newLine();
					_xifexpression = _builder_1;
				}
				_xblockexpression = _xifexpression;
			} else {
				// No internal queue: the raise method assigns the flag, plus the value in the
				// valued case, straight away and ends without calling run_cycle.
				CharSequence _xifexpression_1 = null;
				boolean _hasValue_1 = this._sExecExtensions.hasValue(event);
				if (_hasValue_1) {
					StringConcatenation _builder_2 = new StringConcatenation();
					_builder_2.append("def ");
					CharSequence _raiseFunctionName_3 = this._naming.raiseFunctionName(event);
					_builder_2.append(_raiseFunctionName_3);
					_builder_2.append("(self, value):");
					_builder_2.newLineIfNotEmpty();
					_builder_2.append("\t");
					_builder_2.append("\"\"\"Raise method for event ");
					String _identifier_6 = this._naming.identifier(event);
					_builder_2.append(_identifier_6, "	");
					_builder_2.append(".");
					_builder_2.newLineIfNotEmpty();
					_builder_2.append("\t");
					_builder_2.append("\"\"\"");
					_builder_2.newLine();
					_builder_2.append("\t");
					_builder_2.append("self.");
					String _identifier_7 = this._naming.identifier(event);
					_builder_2.append(_identifier_7, "	");
					_builder_2.append(" = True");
					_builder_2.newLineIfNotEmpty();
					_builder_2.append("\t");
					_builder_2.append("self.");
					String _valueIdentifier_1 = this._naming.getValueIdentifier(event);
					_builder_2.append(_valueIdentifier_1, "	");
					_builder_2.append(" = value");
					_builder_2.newLineIfNotEmpty();
					_builder_2.newLine();
					_xifexpression_1 = _builder_2;
				} else {
					StringConcatenation _builder_3 = new StringConcatenation();
					_builder_3.append("def ");
					CharSequence _raiseFunctionName_4 = this._naming.raiseFunctionName(event);
					_builder_3.append(_raiseFunctionName_4);
					_builder_3.append("(self):");
					_builder_3.newLineIfNotEmpty();
					_builder_3.append("\t");
					_builder_3.append("\"\"\"Raise method for event ");
					String _identifier_8 = this._naming.identifier(event);
					_builder_3.append(_identifier_8, "	");
					_builder_3.append(".");
					_builder_3.newLineIfNotEmpty();
					_builder_3.append("\t");
					_builder_3.append("\"\"\"");
					_builder_3.newLine();
					_builder_3.append("\t");
					_builder_3.append("self.");
					String _identifier_9 = this._naming.identifier(event);
					_builder_3.append(_identifier_9, "	");
					_builder_3.append(" = True");
					_builder_3.newLineIfNotEmpty();
					_builder_3.newLine();
					_xifexpression_1 = _builder_3;
				}
				_xblockexpression = _xifexpression_1;
			}
		}
		return _xblockexpression;
	}
}
