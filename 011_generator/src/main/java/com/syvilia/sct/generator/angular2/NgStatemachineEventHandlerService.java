package com.syvilia.sct.generator.angular2;

import com.syvilia.sct.generator.core.artifacts.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * statemachineEventHandler.service.ts: the Angular service through which an application talks to its
 * state machines: they register with it, it raises an in event by name on those that have it
 * (<code>raise('start')</code>, <code>raise('user.press', 5)</code>) and publishes their out events as an
 * rxjs <code>Subject</code>. The latest service is at hand for the <code>ScEvent</code> decorator.
 */
public class NgStatemachineEventHandlerService implements IContentTemplate<ExecutionFlow> {

	/**
	 * Also the module that ScEventDecorator and NgStatemachine import, without its ".ts" ending.
	 */
	public static final String FILE_NAME = "statemachineEventHandler.service.ts";

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations artifacts) {
		// In raise, 'user.press' gives dot 4, raiser 'raisePress' and scope 'sCIUser'. 'start'
		// gives dot -1, raiser 'raiseStart' and the scope sCInterface. Only the first letter is
		// upper-cased, matching Naming's "SCI" prefix after toFirstLower. A state machine without
		// the scope or the raiser is skipped without an error. current is set by each constructor,
		// so it holds the service constructed last.
		return """
				import { Injectable } from '@angular/core';
				import { Subject } from 'rxjs';

				export interface ScOutEvent {
					statemachine: any;
					name: string;
					value: any;
				}

				@Injectable()
				export class StatemachineEventHandlerService {
					static current: StatemachineEventHandlerService = null;
					private statemachines: any[] = [];
					readonly outEvents: Subject<ScOutEvent> = new Subject<ScOutEvent>();

					constructor() {
						StatemachineEventHandlerService.current = this;
					}

					register(statemachine: any): void {
						this.statemachines.push(statemachine);
					}

					/** Raises the in event of the default interface ('start') or of a named one ('user.press') on the state machines that have it. */
					raise(name: string, value?: any): void {
						const dot = name.lastIndexOf('.');
						const event = name.substring(dot + 1);
						const raiser = 'raise' + event.charAt(0).toUpperCase() + event.substring(1);
						for (const statemachine of this.statemachines) {
							const scope = dot < 0 ? statemachine.sCInterface : statemachine['sCI' + name.charAt(0).toUpperCase() + name.substring(1, dot)];
							if (scope && typeof scope[raiser] === 'function') {
								scope[raiser](value);
							}
						}
					}

					publish(statemachine: any, name: string, value: any): void {
						this.outEvents.next({ statemachine: statemachine, name: name, value: value });
					}
				}
				""";
	}
}
