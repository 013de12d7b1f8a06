package com.syvilia.sct.domain.generic.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.domain.generic.resource.Statecharts;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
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
		// The domain is looked up from the statechart itself, and its simulation module configures
		// the engine.
		Injector injector = Guice.createInjector(DomainRegistry.getDomain(statechart).getModule(SimulationModuleProvider.SIMULATION_FEATURE));
		AbstractSimulationEngine engine = (AbstractSimulationEngine) injector.getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(statechart);
		ITimeTaskScheduler scheduler = engine.getTimeTaskScheduler();
		// The engine uses the scheduler instance the injector hands out, and the time checks below
		// read that scheduler.
		assertSame(injector.getInstance(ITimeTaskScheduler.class), scheduler);

		// With external time control, the test moves time by calling stepForward. Each step below
		// advances it by 200 ms.
		engine.setExternalTimeControl(true);
		engine.init();
		engine.start();
		ExecutionContext context = engine.getExecutionContext();
		assertEquals(List.of("Idle"), activeStates(context));
		// Integer variables hold Long values, so the expected value is 0L. An int 0 would not be
		// equal.
		assertEquals(0L, context.getVariable("Machine.count").getValue());

		// the guard does not hold for 1: the cycle (at 200 ms) leaves Idle active
		raise(context, 1L);
		engine.stepForward();
		assertEquals(200, scheduler.getCurrentTime());
		assertEquals(List.of("Idle"), activeStates(context));
		// The cycle consumes the event even though no transition took it.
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
		// Busy was entered at 400 ms, on the second step. The event falls due at 1400 ms, and the
		// cycle at 1400 takes it, five steps later.
		assertEquals(1400, scheduler.getCurrentTime());
		assertEquals(List.of("Idle"), activeStates(context));
		assertEquals(16L, context.getVariable("Machine.count").getValue());
		// Checked last: null means the engine recorded no exception during the steps.
		assertNull(engine.getException());
		engine.terminate();
	}

	/**
	 * J20: Plant (product/src/test/resources/duoproject) holds the statechart Valve in its variable valve:
	 * the engine injects an instance of Valve, which Plant enters, drives and reads. Valve.sct_types (the
	 * type of Valve) is loaded as SCC has it.
	 */
	@Test
	void aStatechartInAVariableIsSimulatedAsAnInstanceOfItsOwn() throws Exception {
		ResourceSet resourceSet = new ResourceSetImpl();
		Injector resources = DomainRegistry.getDomain(DomainRegistry.DEFAULT_DOMAIN_ID).getInjector(StextResourceFactory.RESOURCE_FEATURE,
				ResourceModuleProvider.HEADLESS);
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", new Statecharts.HeadlessStextResourceFactory());
		// In this resource set, sct_types resources use the default domain's headless factory. The
		// global registry gets its service provider, and that global entry is not removed after
		// the test.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct_types", resources.getInstance(Resource.Factory.class));
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("sct_types", resources.getInstance(IResourceServiceProvider.class));
		// The relative path is resolved against the working directory, so the test must run in its
		// module's directory. The canonical path drops the "..".
		Statechart plant = (Statechart) resourceSet.getResource(URI.createFileURI(new File("../product/src/test/resources/duoproject/Plant.sct")
				.getCanonicalPath()), true).getContents().get(0);
		Injector injector = Guice.createInjector(DomainRegistry.getDomain(plant).getModule(SimulationModuleProvider.SIMULATION_FEATURE));
		AbstractSimulationEngine engine = (AbstractSimulationEngine) injector.getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(plant);
		engine.setExternalTimeControl(true);
		engine.init();
		engine.start();
		ExecutionContext context = engine.getExecutionContext();
		// The variable's slot refers to the execution context of the Valve instance, whose states
		// are checked apart from Plant's.
		ExecutionContext valve = (ExecutionContext) ((ReferenceSlot) context.getSlot("Plant.valve")).getReference();
		assertEquals(List.of("Closed"), activeStates(valve));

		((ExecutionEvent) context.getSlot("Plant.start")).setRaised(true);
		engine.stepForward();
		assertNull(engine.getException());
		assertEquals(List.of("Running"), activeStates(context));
		assertEquals(List.of("Open"), activeStates(valve));
		assertEquals(11L, context.getVariable("Plant.seen").getValue());
		assertEquals(12L, context.getVariable("Plant.lim").getValue());
		assertEquals(true, context.getVariable("Plant.open").getValue());
		engine.terminate();
	}

	/**
	 * The value is set before the event is raised, so the next cycle sees both.
	 */
	private static void raise(ExecutionContext context, Object value) {
		ExecutionEvent go = (ExecutionEvent) context.getSlot("Machine.go");
		go.setValue(value);
		go.setRaised(true);
	}

	private static List<String> activeStates(ExecutionContext context) {
		// Every active state is taken to be a State, and any other element would fail the cast.
		return context.getActiveStates().stream().map((EObject state) -> ((State) state).getName()).collect(Collectors.toList());
	}
}
