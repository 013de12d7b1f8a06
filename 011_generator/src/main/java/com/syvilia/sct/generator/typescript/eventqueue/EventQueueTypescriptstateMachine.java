package com.syvilia.sct.generator.typescript.eventqueue;

import com.syvilia.base.types.Direction;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.typescript.IStatemachine;
import com.syvilia.sct.generator.typescript.TypescriptStatemachine;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.EventDefinition;

/**
 * The state machine of the event queue generator: its in and local events are events of the event
 * queue (<code>eventQueue.ts</code>, beside <code>statemachine.interface.ts</code> in the library
 * folder), so raising one triggers it and the state machine runs a cycle for it, with the event's value
 * as the head's data. The classes of the scopes know their state machine; an out event is passed to
 * {@link #OUT_EVENT_HOOK} too.
 */
public class EventQueueTypescriptstateMachine extends TypescriptStatemachine {

	public static final String OUT_EVENT_HOOK = "onOutEvent";

	@Override
	protected CharSequence imports(ExecutionFlow it, IGenArtifactConfigurations artifacts) {
		String module = _naming.statemachineModuleName(it);
		return "import { IStatemachine } from '" + path(artifacts, IStatemachine.FILE_NAME, module) + "';\n"
				+ "import { Event, EventQueue } from '" + path(artifacts, _naming.typescript("eventQueue"), module) + "';\n";
	}

	/**
	 * A module's import path, relative to the module that imports it and without extension.
	 */
	protected String path(IGenArtifactConfigurations artifacts, String target, String source) {
		// TypeScript imports name a module without its extension, so the ".ts" that relativeTo
		// gives is removed.
		String path = artifacts.relativeTo(target, source).replace(".ts", "");
		// TypeScript reads a path without a leading dot as a package name, so a module in the same
		// folder needs "./": "eventQueue" becomes "./eventQueue".
		return path.startsWith(".") ? path : "./" + path;
	}

	@Override
	protected CharSequence constructor(ExecutionFlow flow) {
		return "constructor(private statemachine: " + className(flow) + ") {\n}\n\n";
	}

	@Override
	protected String scopeArguments() {
		// Each scope class gets the state machine itself, which its constructor above keeps as
		// "statemachine".
		return "this";
	}

	@Override
	protected CharSequence eventMembers(ExecutionFlow flow, EventDefinition it, java.util.List<String> clear) {
		// Out events keep the members of the base generator; only in and local events go through
		// the queue.
		if (it.getDirection() == Direction.OUT) {
			return super.eventMembers(flow, it, clear);
		}
		boolean hasValue = _sExecExtensions.hasValue(it);
		// An event without a value is triggered with null as its data.
		return method("raise" + org.eclipse.xtext.xbase.lib.StringExtensions.toFirstUpper(it.getName()) + "(" + (hasValue ? "value: " + type(it) : "") + "): void",
				"this.statemachine.eventQueue.trigger(new Event(this.statemachine, '" + _naming.asEscapedIdentifier(it.getName()) + "', " + (hasValue ? "value" : "null") + "));")
				+ "\n";
	}

	@Override
	protected CharSequence raiseBody(ExecutionFlow flow, EventDefinition it) {
		// The hook is called after the base body, with the event's name and its value, or null if
		// it has none.
		return super.raiseBody(flow, it) + "\nthis.statemachine." + OUT_EVENT_HOOK + "('" + _naming.asEscapedIdentifier(it.getName()) + "', "
				+ (_sExecExtensions.hasValue(it) ? "value" : "null") + ");";
	}

	@Override
	protected CharSequence statemachineMembers(ExecutionFlow it) {
		// The hook is a member of the state machine, so the scope classes reach it through
		// this.statemachine; its body comes from outEventHookBody.
		return super.statemachineMembers(it) + "\n" + method(OUT_EVENT_HOOK + "(name: string, value: any): void", outEventHookBody());
	}

	/**
	 * What the state machine does with an out event beside its flag: nothing here.
	 */
	protected CharSequence outEventHookBody() {
		return "";
	}
}
