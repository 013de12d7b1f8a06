/*
 * Emits the C++11 declaration of the virtual raw unset-timer method, which takes the timed state
 * machine and an event id.
 */
package com.syvilia.sct.generator.cpp11.files;

import com.syvilia.sct.generator.cpp.files.TimerServiceHeaderMethods;

import org.eclipse.xtend2.lib.StringConcatenation;

public class Cpp11TimerServiceHeaderMethods extends TimerServiceHeaderMethods {


	@Override
	public CharSequence unsetTimerRaw() {
		StringConcatenation content = new StringConcatenation();
		content.append("/*! Unset the time event for the state machine from the destructor.");
		content.newLine();
		content.append(" ");
		content.append("*/");
		content.newLine();
		content.append("virtual void ");
		content.append(_cppNaming.unsetTimerRawFctID());
		content.append("(TimedInterface* statemachine_, ");
		content.append(_cppTypes.sc_eventid().fqName());
		content.append(" event)");
		// The override specifier text is placed after the parameter list and before the closing
		// semicolon.
		content.append(_cppSpecifiers._override());
		content.append(";");
		content.newLineIfNotEmpty();
		return content;
	}
}
