package com.syvilia.sct.generator.typescript;

import com.syvilia.sct.generator.core.artifacts.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * eventQueue.ts: an event (its source, a state machine; its identifier; its data) and the queue of the
 * events that state machines process one after the other. Triggering an event queues it; unless the
 * queue is processing already, each queued event in turn becomes its head while its state machine runs
 * a cycle. With no event to process, the head is an event of no source.
 */
public class EventQueue implements IContentTemplate<ExecutionFlow> {

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations artifacts) {
		// The processing flag keeps trigger from nesting: an event triggered during a cycle is
		// only queued, and the outer loop runs it afterwards, in order. finally resets head and
		// the flag even if runCycle throws; the events not yet taken stay queued until the next
		// trigger. Every queued event needs a source with runCycle.
		return """
				export class Event {
					constructor(public source: any, public identifier: string, public data: any) {
					}
				}

				export class EventQueue {
					private events: Event[] = [];
					private processing: boolean = false;
					head: Event = new Event(null, null, null);

					trigger(event: Event): void {
						this.events.push(event);
						if (this.processing) {
							return;
						}
						this.processing = true;
						try {
							while (this.events.length > 0) {
								this.head = this.events.shift();
								this.head.source.runCycle();
							}
						} finally {
							this.head = new Event(null, null, null);
							this.processing = false;
						}
					}
				}
				""";
	}
}
