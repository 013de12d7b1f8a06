/*
 * Extends the generated Python state machine file with the queue support that event-driven
 * execution needs. Nothing is added when EventQueue reports no queue for the flow. Each override
 * puts its own text in front of the inherited output: the queue import, the creation of the
 * internal and incoming queue attributes, and helpers that hand out the next queued callable.
 */
package com.syvilia.sct.generator.python.eventdriven;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.python.files.Statemachine;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

public class EventDrivenStatemachine extends Statemachine {

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Override
	protected CharSequence imports(final ExecutionFlow it, final ISCTFileSystemAccess fsa) {
		StringConcatenation _builder = new StringConcatenation();
		// The import is emitted only when requiresEventQueue holds. The queue.Queue() calls
		// written by internalScopeMembers depend on this import being present.
		boolean _requiresEventQueue = this._eventQueue.requiresEventQueue(it);
		if (_requiresEventQueue) {
			{
				_builder.append("import queue");
				_builder.newLine();
			}
		}
		CharSequence _imports = super.imports(it, fsa);
		_builder.append(_imports);
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	@Override
	protected CharSequence internalScopeMembers(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		boolean _requiresInternalEventQueue = this._eventQueue.requiresInternalEventQueue(it);
		// Each queue is created only under the same per-flow test that EventDrivenScopeGenerator
		// uses before emitting puts to it, so the attribute names must match that class.
		if (_requiresInternalEventQueue) {
			{
				_builder.append("self.__internal_event_queue = queue.Queue()");
				_builder.newLine();
			}
		}
		boolean _requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(it);
		if (_requiresIncomingEventQueue) {
			{
				_builder.append("self.in_event_queue = queue.Queue()");
				_builder.newLine();
			}
		}
		CharSequence _internalScopeMembers = super.internalScopeMembers(it);
		_builder.append(_internalScopeMembers);
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	@Override
	protected CharSequence internalScopeFunctions(final ExecutionFlow it) {
		// Without any queue the inherited functions are returned unchanged. Otherwise two helpers
		// are written ahead of them.
		CharSequence _xifexpression = null;
		boolean _requiresEventQueue = this._eventQueue.requiresEventQueue(it);
		boolean _not = (!_requiresEventQueue);
		if (_not) {
			_xifexpression = super.internalScopeFunctions(it);
		} else {
			StringConcatenation _builder = new StringConcatenation();
			// The helper calls a queued item with no arguments, which is why valued events are
			// enqueued as lambdas.
			_builder.append("def __execute_queued_event(self, func):");
			_builder.newLine();
			_builder.append("	");
			_builder.append("func()");
			_builder.newLine();
			_builder.newLine();
			_builder.append("def __get_next_event(self):");
			_builder.newLine();
			{
				boolean _requiresInternalEventQueue = this._eventQueue.requiresInternalEventQueue(it);
				// The internal queue is checked before the incoming queue, so pending local events
				// are returned first. Each call removes at most one item.
				if (_requiresInternalEventQueue) {
					_builder.append("	");
					_builder.append("if not self.__internal_event_queue.empty():");
					_builder.newLine();
					_builder.append("	");
					_builder.append("	");
					_builder.append("return self.__internal_event_queue.get()");
					_builder.newLine();
				}
			}
			{
				boolean _requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(it);
				if (_requiresIncomingEventQueue) {
					_builder.append("	");
					_builder.append("if not self.in_event_queue.empty():");
					_builder.newLine();
					_builder.append("	");
					_builder.append("	");
					_builder.append("return self.in_event_queue.get()");
					_builder.newLine();
				}
			}
			_builder.append("	");
			// Reached only when every queue that exists is empty. None tells the caller there is
			// nothing to process.
			_builder.append("return None");
			_builder.newLine();
			_builder.newLine();
			CharSequence _internalScopeFunctions = super.internalScopeFunctions(it);
			_builder.append(_internalScopeFunctions);
			_builder.newLineIfNotEmpty();
			_xifexpression = _builder;
		}
		return _xifexpression;
	}
}
