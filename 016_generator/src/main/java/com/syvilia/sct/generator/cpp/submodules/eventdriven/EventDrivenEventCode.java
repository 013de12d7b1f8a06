package com.syvilia.sct.generator.cpp.submodules.eventdriven;

import com.google.inject.Inject;
import com.syvilia.sct.generator.cpp.eventdriven.EventNaming;
import com.syvilia.sct.generator.cpp.submodules.EventCode;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The events of an event-driven state machine whose events are objects of their event classes (see
 * {@link EventNaming}).
 */
public class EventDrivenEventCode extends EventCode {

	@Inject
	@Extension
	protected EventNaming _eventNaming;

	/**
	 * Puts a new object of the in event into the queue of in events.
	 */
	public CharSequence queueEventCode(EventDefinition it) {
		// The event object is created with new and carries its enum member. The expression has no
		// semicolon, so the caller ends the statement.
		return _eventNaming.inEventQueue() + ".push_back(new " + _eventNaming.eventClassName(it) + "(" + _eventNaming.eventEnumMemberName(it) + "))";
	}
}
