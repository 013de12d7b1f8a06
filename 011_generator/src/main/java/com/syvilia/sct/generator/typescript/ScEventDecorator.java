package com.syvilia.sct.generator.typescript;

import com.syvilia.sct.generator.angular2.NgStatemachineEventHandlerService;
import com.syvilia.sct.generator.core.artifacts.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * scevent.decorator.ts: the decorator <code>@ScEvent('name')</code> of a method (e.g. of a component):
 * after the method, the in event is raised on the registered state machines, with the method's result as
 * its value.
 */
public class ScEventDecorator implements IContentTemplate<ExecutionFlow> {

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations artifacts) {
		// The import drops ".ts", so the decorator must sit beside the service's file. apply keeps
		// the caller's this. The result is returned unchanged. Before any service is constructed,
		// the method runs without raising; afterwards only the service constructed last raises.
		return """
				import { StatemachineEventHandlerService } from './%s';

				export function ScEvent(name: string) {
					return function (target: any, key: string, descriptor: PropertyDescriptor) {
						const method = descriptor.value;
						descriptor.value = function (...args: any[]) {
							const result = method.apply(this, args);
							if (StatemachineEventHandlerService.current) {
								StatemachineEventHandlerService.current.raise(name, result);
							}
							return result;
						};
						return descriptor;
					};
				}
				""".formatted(NgStatemachineEventHandlerService.FILE_NAME.replace(".ts", ""));
	}
}
