/*
 * Extends C++11 naming for Qt. asRaiser and signalSlotName both delegate to QtEventAccessors, so
 * they return the same string. Raising an in event is rendered as setting its flag.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.generator.cpp.qt.codemodel.QtEventAccessors;
import com.syvilia.sct.generator.cpp11.Cpp11Naming;

import org.eclipse.xtext.xbase.lib.Extension;

public class QtNaming extends Cpp11Naming {

	public static final String TIMER_SERVICE_INSTANCE = "timerService";
	
	@Inject
	@Extension
	protected QtEventAccessors _qtEventAccessors;

	public String asRaiser(final Event event) {
		return _qtEventAccessors.signalSlotName(event);
	}

	public String signalSlotName(Event event) {
		return _qtEventAccessors.signalSlotName(event);
	}

	/**
	 * Raises the in event: its flag is set.
	 */
	public CharSequence raise(EventDefinition event) {
		// Places the scope's instance access directly before the event's local access, with no
		// separator added, then appends " = true".
		return namedInstanceAccess(_sExecExtensions.scope(event)) + "" + localAccess(event) + " = true";
	}
}
