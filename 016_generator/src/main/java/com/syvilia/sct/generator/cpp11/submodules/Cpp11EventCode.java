/*
 * Supplies event-related code snippets for the C++11 target. Per-scope event code is left empty.
 * Activating the next event is delegated to the event queue implementation. The next-event call
 * nests the flow's next-event method inside its dispatch method.
 */
package com.syvilia.sct.generator.cpp11.submodules;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.generator.cpp.submodules.EventCode;
import com.syvilia.sct.generator.cpp11.codemodel.EventQueueImplementation;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

public class Cpp11EventCode extends EventCode {

	@Inject @Extension protected EventQueueImplementation _eventQueueImplementation;
	@Inject @Extension protected EventQueueExtension _eventQueueExtension;

	@Override
	public CharSequence generateEvents(final ExecutionFlow it, final StatechartScope scope) {
		StringConcatenation builder = new StringConcatenation();
		// Returns an empty builder for every flow and scope.
		return builder ;
	}

	@Override
	public CharSequence eventNextCode(final ExecutionFlow flow) {
		return _eventQueueImplementation.activateNextEventCode(flow);
	}

	@Override
	public CharSequence getNextEventCode(final ExecutionFlow it) {
		StringConcatenation builder = new StringConcatenation();		
		builder.append(this._eventQueueExtension.dispatchEventMethod(it).getName());
		builder.append("(");
		builder.append(this._eventQueueExtension.nextEventMethod(it).getName());
		// With a dispatch method <dispatch> and a next-event method <next>, the result is
		// "<dispatch>(<next>())", with no trailing semicolon.
		builder.append("())");
		return builder;
	}
}
