/*
 * Emits Python snippets for event-driven statecharts that fetch the next queued event and run it
 * if one exists, replacing the EventCode versions of both hooks.
 */
package com.syvilia.sct.generator.python.eventdriven;

import com.google.inject.Singleton;
import com.syvilia.sct.generator.python.submodules.EventCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtend2.lib.StringConcatenation;

/** 
 * Generator fragment to generate queue logic for running statcharts sequential.
 * @extends EventCode
 */
@Singleton
@SuppressWarnings("all")
public class EventDrivenEventCode extends EventCode {
  @Override
  public CharSequence eventNextCode(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("next_event = self.__get_next_event()");
    _builder.newLine();
    _builder.append("if next_event is not None:");
    _builder.newLine();
    // The tab puts the call inside the if body, and Python relies on this indentation.
    _builder.append("\t");
    _builder.append("self.__execute_queued_event(next_event)");
    _builder.newLine();
    return _builder;
  }
  
  @Override
  public CharSequence getNextEventCode(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    // Unlike eventNextCode, the output starts with a bare False line and ends by setting
    // condition_0 to True inside the branch, so this snippet sets it only when an event was
    // dequeued.
    _builder.append("False");
    _builder.newLine();
    _builder.append("next_event = self.__get_next_event()");
    _builder.newLine();
    _builder.append("if next_event is not None:");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("self.__execute_queued_event(next_event)");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("condition_0 = True");
    _builder.newLine();
    return _builder;
  }
}
