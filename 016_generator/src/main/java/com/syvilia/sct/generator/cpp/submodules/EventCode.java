package com.syvilia.sct.generator.cpp.submodules;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.codepattern.CppScopeTypeDeclarationCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The code of a state machine's events: the members of a scope's events, clearing the events of a run
 * cycle and, with an event queue, taking the next event.
 */
public class EventCode {

	/**
	 * Every extension below is injected, so it is the variant the generator module binds.
	 */
	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected CppScopeTypeDeclarationCode _cppScopeTypeDeclarationCode;

	/**
	 * The members that hold the scope's events.
	 */
	public CharSequence generateEvents(ExecutionFlow it, StatechartScope scope) {
		StringConcatenation _builder = new StringConcatenation();
		// Only events are taken from the scope's declarations. The members follow the order of the
		// declarations.
		for (Event event : Iterables.filter(scope.getDeclarations(), Event.class)) {
			_builder.append(_cppScopeTypeDeclarationCode.scopeTypeDeclMember(event));
		}
		return _builder;
	}

	/**
	 * What makes the next queued event the one of the cycle; nothing without an event queue.
	 */
	public CharSequence eventNextCode(ExecutionFlow flow) {
		// The empty text adds nothing before the run cycle's do loop.
		return "";
	}

	/**
	 * Takes the next queued event, if there is one, for the next cycle; without an event queue there
	 * is none.
	 */
	public CharSequence getNextEventCode(ExecutionFlow it) {
		// A constant false ends the run cycle's do-while loop after a single pass.
		return "false";
	}

	/**
	 * Resets the out events (of getters), which the cycle raises anew, or the local and time events,
	 * which it has processed.
	 */
	public CharSequence clearEvents(ExecutionFlow flow, boolean outEvents) {
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : flow.getScopes()) {
			for (Event event : Iterables.filter(scope.getDeclarations(), Event.class)) {
				// Time events count as local whatever their direction, so they are cleared at the
				// end of a cycle and never as out events.
				boolean local = event instanceof TimeEvent || event.getDirection() == Direction.LOCAL;
				// For out events, only non-time out events are cleared, and only when out event
				// getters are used. Otherwise only the local ones are cleared.
				if (outEvents ? event.getDirection() == Direction.OUT && !(event instanceof TimeEvent) && _generatorPredicate.useOutEventGetters() : local) {
					_builder.append(_cppNaming.access(event) + " = false;");
					_builder.newLineIfNotEmpty();
				}
			}
		}
		return _builder;
	}
}
