package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.types.CppTypes;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The public methods of the timer service as its class declares them: those of
 * <code>sc::timer::TimerServiceInterface</code> and <code>proceed</code>, which advances its time.
 */
public class TimerServiceHeaderMethods {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppTypes _cppTypes;

	@Inject
	@Extension
	protected CppSpecifiers _cppSpecifiers;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	/**
	 * Declares, in order: setTimer, unsetTimer, the raw unset, cancel and proceed. Each is an
	 * override of the interface except proceed.
	 */
	public CharSequence methods() {
		// The type in which the state machine is handed to the service. It is the shared-pointer
		// prefix, the interface name and the pointer suffix.
		String timed = _cppPointers.sharedPtr() + _cppNaming.timedInterface() + _cppPointers.pointerType();
		String eventid = _cppTypes.sc_eventid().fqName();
		StringConcatenation content = new StringConcatenation();
		content.append("void " + _cppNaming.setTimerFctID(null) + "(" + timed + " statemachine, " + eventid + " event, " + _cppTypes.sc_time().fqName()
				+ " time, bool isPeriodic)" + _cppSpecifiers._override() + ";");
		content.newLineIfNotEmpty();
		content.newLine();
		content.append("void " + _cppNaming.unsetTimerFctID(null) + "(" + timed + " statemachine, " + eventid + " event)" + _cppSpecifiers._override() + ";");
		content.newLineIfNotEmpty();
		content.newLine();
		// This is empty here. The line is still empty after the newLine above, so
		// newLineIfNotEmpty adds no blank line.
		content.append(unsetTimerRaw());
		content.newLineIfNotEmpty();
		content.append("void cancel()" + _cppSpecifiers._override() + ";");
		content.newLineIfNotEmpty();
		content.newLine();
		content.append("/*! Advances the time (in ms) and raises the time events that are due, in their order. */");
		content.newLine();
		content.append("void proceed(" + _cppTypes.sc_time().fqName() + " time);");
		content.newLineIfNotEmpty();
		return content;
	}

	/**
	 * Only a timer service of smart pointers unsets a time event of a state machine that is being
	 * destroyed.
	 */
	public CharSequence unsetTimerRaw() {
		// Empty by default, so methods() declares no raw unset.
		return new StringConcatenation();
	}
}
