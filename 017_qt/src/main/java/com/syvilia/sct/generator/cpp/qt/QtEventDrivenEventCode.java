/*
 * Generates the C++ bodies of interface event raisers for event-driven Qt statecharts. The queued
 * variant allocates an event object and pushes it onto a queue. The direct variant stores the
 * value and flag on the statechart and runs a cycle at once. Each builds one
 * `Module::raiser(params)` definition through a StringConcatenation, using the injected naming,
 * run-cycle and execution-model helpers. The observable getter is overridden to emit nothing.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Inject;
import com.syvilia.sct.generator.cpp.eventdriven.EventNaming;
import com.syvilia.sct.generator.cpp.submodules.eventdriven.EventDrivenEventCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

public class QtEventDrivenEventCode extends EventDrivenEventCode {
	
	/**
	 * Decides whether the flow has a run cycle method, which controls whether the queued raiser
	 * ends with a call to it.
	 */
	@Inject
	@Extension
	private RunCycleMethod _runCycleMethod;
	
	/**
	 * Supplies the event class, event enum and enum member names written into the queued raiser's
	 * constructor call.
	 */
	@Inject
	@Extension
	private EventNaming eventNaming;
	
	@Inject
	@Extension
	private SExecExtensions _sExecExtensions;
	
	/**
	 * Emits a raiser whose body queues a heap-allocated event instead of setting flags. For
	 * example, an event with a value gives `<queue>.push_back(new
	 * <EventClass>(<EventEnum>::<member>, value));`, and an event without a value drops the `,
	 * value` argument.
	 */
	@Override
	protected CharSequence generateInterfaceEventRaiserQueued(final EventDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("void ");
		String _module = this._cppNaming.module(this._sExecExtensions.flow(it));
		_builder.append(_module);
		_builder.append("::");
		String _asRaiser = this._cppNaming.asRaiser(it);
		_builder.append(_asRaiser);
		_builder.append("(");
		String _valueParams = this._cppNaming.valueParams(it);
		_builder.append(_valueParams);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		// The two branches differ only in whether the raised value is forwarded as a second
		// constructor argument.
		boolean _hasValue = this._sExecExtensions.hasValue(it);
		if (_hasValue) {
			_builder.append("\t");
			String _queue = this.queue(it);
			// Passing the tab as indentation keeps any line breaks inside the inserted text
			// aligned with the method body.
			_builder.append(_queue, "\t");
			_builder.append(".push_back(new ");
			CharSequence _eventClassName = this.eventNaming.eventClassName(this._sExecExtensions.event(it));
			_builder.append(_eventClassName, "\t");
			_builder.append("(");
			CharSequence _eventEnumName = this.eventNaming.eventEnumName(this._sExecExtensions.flow(it));
			_builder.append(_eventEnumName, "\t");
			_builder.append("::");
			String _eventEnumMemberName = this.eventNaming.eventEnumMemberName(this._sExecExtensions.event(it));
			_builder.append(_eventEnumMemberName, "\t");
			_builder.append(", value));");
			_builder.newLineIfNotEmpty();
		} else {
			_builder.append("\t");
			String _queue = this.queue(it);
			_builder.append(_queue, "\t");
			_builder.append(".push_back(new ");
			CharSequence _eventClassName = this.eventNaming.eventClassName(this._sExecExtensions.event(it));
			_builder.append(_eventClassName, "\t");
			_builder.append("(");
			CharSequence _eventEnumName = this.eventNaming.eventEnumName(this._sExecExtensions.flow(it));
			_builder.append(_eventEnumName, "\t");
			_builder.append("::");
			String _eventEnumMemberName = this.eventNaming.eventEnumMemberName(this._sExecExtensions.event(it));
			_builder.append(_eventEnumMemberName, "\t");
			_builder.append("));");
			_builder.newLineIfNotEmpty();
		}
		// The run cycle call is emitted only when the flow has a run cycle method; otherwise the
		// generated raiser only enqueues the event.
		boolean _hasRunCycleMethod = this._runCycleMethod.hasRunCycleMethod(this._sExecExtensions.flow(it));
		if (_hasRunCycleMethod) {
			_builder.append("\t");
			String _runCycleFctID = this._cppNaming.runCycleFctID(this._sExecExtensions.flow(it));
			_builder.append(_runCycleFctID, "\t");
			_builder.append("();");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}
	
	/**
	 * Emits a raiser that sets the event's value field when it has one, sets its flag to true, and
	 * then calls the run cycle function. Unlike the queued variant, this call is emitted
	 * unconditionally.
	 */
	@Override
	protected CharSequence generateInterfaceEventRaiser(final EventDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("void ");
		String _module = this._cppNaming.module(this._sExecExtensions.flow(it));
		_builder.append(_module);
		_builder.append("::");
		String _asRaiser = this._cppNaming.asRaiser(it);
		_builder.append(_asRaiser);
		_builder.append("(");
		String _valueParams = this._cppNaming.valueParams(it);
		_builder.append(_valueParams);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		// The value is assigned before the flag is raised, so the cycle that follows sees both.
		boolean _hasValue = this._sExecExtensions.hasValue(it);
		if (_hasValue) {
			_builder.append("\t");
			CharSequence _localValueAccess = this._cppNaming.localValueAccess(this._sExecExtensions.event(it));
			_builder.append(_localValueAccess, "\t");
			_builder.append(" = value;");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("\t");
		CharSequence _localAccess = this._cppNaming.localAccess(this._sExecExtensions.event(it));
		_builder.append(_localAccess, "\t");
		_builder.append(" = true;");
		_builder.newLineIfNotEmpty();
		// Writes a line holding only a tab, which separates the assignments from the run cycle
		// call in the output.
		_builder.append("\t");
		_builder.newLine();
		_builder.append("\t");
		String _runCycleFctID = this._cppNaming.runCycleFctID(this._sExecExtensions.flow(it));
		_builder.append(_runCycleFctID, "\t");
		_builder.append("();");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}
	
	/**
	 * Returns an empty concatenation, so this generator produces no observable getter definition
	 * for any event.
	 */
	@Override
	protected CharSequence generateObservableGetter(final ExecutionFlow it, final EventDefinition event, final StatechartScope scope) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
}
