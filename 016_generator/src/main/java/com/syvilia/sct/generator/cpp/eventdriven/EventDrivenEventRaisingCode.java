/*
 * Generates the C++ text for raising events in event-driven state machines. A local event becomes
 * a heap-allocated event object pushed onto the internal queue, using class and enum names from
 * EventNaming. A default event becomes a queueing statement from EventDrivenEventCode when the
 * flow has an incoming event queue. Otherwise the inherited EventRaisingCode behaviour produces
 * it.
 */
package com.syvilia.sct.generator.cpp.eventdriven;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.cpp.EventRaisingCode;
import com.syvilia.sct.generator.cpp.submodules.eventdriven.EventDrivenEventCode;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Functionality for default event raising for event driven state machines.
 * 
 */
@SuppressWarnings("all")
public class EventDrivenEventRaisingCode extends EventRaisingCode {
  @Inject
  @Extension
  protected EventNaming _eventNaming;
  
  @Inject
  @Extension
  protected EventQueue _eventQueue;
  
  @Inject
  @Extension
  protected EventDrivenEventCode _eventDrivenEventCode;
  
  /**
   * Queues the event to the interal event queue
   */
  @Override
  protected String raiseLocalEvent(final EventRaisingExpression it, final CharSequence valueCode) {
    String _xblockexpression = null;
    {
      StringConcatenation _builder = new StringConcatenation();
      // Example: for a raise with value code 5, the result reads internalEventQueue.push_back(new
      // <class>(<enum member>, 5)), with both names coming from eventObjectPointer. No trailing
      // semicolon is added here.
      String _internalQueue = this._eventNaming.internalQueue();
      _builder.append(_internalQueue);
      _builder.append(".push_back(");
      CharSequence _eventObjectPointer = this.eventObjectPointer(it, valueCode);
      _builder.append(_eventObjectPointer);
      _builder.append(")");
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Overridden to queue the event if an incoming event queue is required.
   */
  @Override
  protected List<CharSequence> raiseDefaultEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {
    List<CharSequence> _xblockexpression = null;
    {
      // The flow is found from the expression itself. When that flow has an incoming queue, the
      // event is queued instead of being set directly, and valueCode is not used on this path.
      boolean _requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(this._sExecExtensions.flow(it));
      if (_requiresIncomingEventQueue) {
        final ArrayList<CharSequence> statements = new ArrayList<CharSequence>();
        final Declaration definition = this._sExecExtensions.definition(it.getEvent());
        // The cast requires the definition of the raised event to be an EventDefinition; any other
        // declaration fails with ClassCastException.
        final CharSequence queueEventCode = this._eventDrivenEventCode.queueEventCode(((EventDefinition) definition));
        statements.add(queueEventCode);
        return statements;
      }
      List<CharSequence> _raiseDefaultEventStatements = super.raiseDefaultEventStatements(it, valueCode);
      _xblockexpression = (_raiseDefaultEventStatements);
    }
    return _xblockexpression;
  }
  
  /**
   * Builds a constructor call: the event class name, then the enum member as the first argument
   * and, only when the raising expression carries a value, valueCode as the second.
   */
  protected CharSequence eventObjectPointer(final EventRaisingExpression it, final CharSequence valueCode) {
    CharSequence _xblockexpression = null;
    {
      final CharSequence cls = this._eventNaming.eventClassName(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
      final String enm = this._eventNaming.eventEnumMemberName(this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent())));
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(enm);
      {
        Expression _value = it.getValue();
        // valueCode is ignored when the raise has no value, so whatever the caller passed never
        // reaches the argument list.
        boolean _notEquals = (_value != null);
        if (_notEquals) {
          _builder.append(", ");
          _builder.append(valueCode);
        }
      }
      final String args = _builder.toString();
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("new ");
      _builder_1.append(cls);
      _builder_1.append("(");
      _builder_1.append(args);
      _builder_1.append(")");
      _xblockexpression = _builder_1;
    }
    return _xblockexpression;
  }
}
