package com.syvilia.sct.generator.angular2;

import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.typescript.eventqueue.EventQueueTypescriptstateMachine;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * The state machine of the Angular generator: the event queue's state machine as an Angular service.
 * It registers with the {@link NgStatemachineEventHandlerService}, which raises its in events by name
 * (also from methods marked with the <code>ScEvent</code> decorator) and publishes its out events.
 */
public class NgStatemachine extends EventQueueTypescriptstateMachine {

	/**
	 * Overrides only the pieces that make the state machine an Angular service; everything else is
	 * generated as for the event queue's state machine.
	 */
	@Override
	protected CharSequence imports(ExecutionFlow it, IGenArtifactConfigurations artifacts) {
		// The Angular import comes first; the handler service's module is located by its file name
		// and the state machine's module name.
		return "import { Injectable } from '@angular/core';\n" + super.imports(it, artifacts) + "import { StatemachineEventHandlerService } from '"
				+ path(artifacts, NgStatemachineEventHandlerService.FILE_NAME, _naming.statemachineModuleName(it)) + "';\n";
	}

	@Override
	protected CharSequence classHead(ExecutionFlow it) {
		return "@Injectable()\n" + super.classHead(it);
	}

	@Override
	protected String constructorSignature(ExecutionFlow it) {
		// The parameter property makes the injected service available as this.eventHandler, which
		// the out event hook uses.
		return "constructor(private eventHandler: StatemachineEventHandlerService)";
	}

	@Override
	protected CharSequence constructorBody(ExecutionFlow it) {
		// Registers the instance before the flow's initialization code runs.
		return "eventHandler.register(this);\n" + super.constructorBody(it);
	}

	@Override
	protected CharSequence outEventHookBody() {
		// Each out event goes to the service's outEvents subject, together with the state machine
		// that raised it.
		return "this.eventHandler.publish(this, name, value);";
	}
}
