package com.syvilia.sct.domain.generic.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.generic.resource.Statecharts;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

/**
 * J14: a statechart simulated as the program does it: loaded through its domain, simulated by an
 * engine from the domain's simulation module, time stepped on the module's scheduler.
 */
class StatechartSimulationTest {

	@Test
	void aStatechartIsSimulatedByTheEngineOfItsDomainsSimulationModule() throws Exception {
		Statechart statechart = Statecharts.load("machine.sct", new Statecharts.HeadlessStextResourceFactory());
		Injector injector = Guice.createInjector(DomainRegistry.getDomain(statechart).getModule(SimulationModuleProvider.SIMULATION_FEATURE));
		AbstractSimulationEngine engine = (AbstractSimulationEngine) injector.getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(statechart);
		ITimeTaskScheduler scheduler = engine.getTimeTaskScheduler();
		assertSame(injector.getInstance(ITimeTaskScheduler.class), scheduler);

		engine.setExternalTimeControl(true);
		engine.init();
		engine.start();
		ExecutionContext context = engine.getExecutionContext();
		assertEquals(List.of("Idle"), activeStates(context));
		assertEquals(0L, context.getVariable("Machine.count").getValue());

		// the guard does not hold for 1: the cycle (at 200 ms) leaves Idle active
		raise(context, 1L);
		engine.stepForward();
		assertEquals(200, scheduler.getCurrentTime());
		assertEquals(List.of("Idle"), activeStates(context));
		assertEquals(false, ((ExecutionEvent) context.getSlot("Machine.go")).isRaised());

		// 5: the transition assigns it, Busy's entry action adds 10
		raise(context, 5L);
		engine.stepForward();
		assertEquals(List.of("Busy"), activeStates(context));
		assertEquals(15L, context.getVariable("Machine.count").getValue());

		// the time event falls due one second after Busy was entered, the next cycle takes it
		while (activeStates(context).contains("Busy") && scheduler.getCurrentTime() < 5000) {
			engine.stepForward();
		}
		assertEquals(1400, scheduler.getCurrentTime());
		assertEquals(List.of("Idle"), activeStates(context));
		assertEquals(16L, context.getVariable("Machine.count").getValue());
		assertNull(engine.getException());
		engine.terminate();
	}

	private static void raise(ExecutionContext context, Object value) {
		ExecutionEvent go = (ExecutionEvent) context.getSlot("Machine.go");
		go.setValue(value);
		go.setRaised(true);
	}

	private static List<String> activeStates(ExecutionContext context) {
		return context.getActiveStates().stream().map((EObject state) -> ((State) state).getName()).collect(Collectors.toList());
	}
}
