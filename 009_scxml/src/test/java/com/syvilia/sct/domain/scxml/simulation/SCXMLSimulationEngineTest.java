package com.syvilia.sct.domain.scxml.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.junit.jupiter.api.Test;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

/**
 * J13 behind the licence gate, which the test does not pass but goes around: a statechart of the
 * SCXML domain (src/test/resources/Door.sct) loaded as SCC loads it and simulated by the engine of
 * the domain's simulation injector from the DomainRegistry, which generates the statechart's SCXML
 * and runs it. Events are raised on the execution context (they reach the SCXML engine on threads of
 * their own), time is stepped on the engine's scheduler.
 */
class SCXMLSimulationEngineTest {

	@Test
	void aStatechartOfTheDomainIsSimulatedAsSCXML() throws Exception {
		TerminalsStandaloneSetup.doSetup();
		STextStandaloneSetup.registerPackages();
		ResourceSet resourceSet = new ResourceSetImpl();
		// Resources get the domain's headless resource module, so no workbench is needed.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", new StextResourceFactory() {
			@Override
			protected Injector getInjector(IDomain domain) {
				return domain.getInjector(RESOURCE_FEATURE, ResourceModuleProvider.HEADLESS);
			}
		});
		Statechart statechart = (Statechart) resourceSet.getResource(URI.createURI(getClass().getResource("/Door.sct").toString()), true)
				.getContents().get(0);
		Injector injector = DomainRegistry.getDomain(statechart).getInjector("com.syvilia.sct.simulation");
		SCXMLSimulationEngine engine = (SCXMLSimulationEngine) injector.getInstance(ISimulationEngineFactory.class).createSimulationEngine(statechart);
		// With external time control, timers move only by stepForward, which lets the test check
		// the scheduler's time.
		engine.setExternalTimeControl(true);
		engine.init();
		engine.start();
		ExecutionContext context = engine.getExecutionContext();
		// The engine works on other threads, so await polls until the expected states are active.
		await(context, "[Closed]");
		// a variable's initial value reads a constant, which is set first
		assertEquals(100L, context.getVariable("wide").getValue());

		// active(main_region.Closed) lets knock's transition fire in Closed, not in Open
		raise(context, "knock", null);
		await(context, "[Closed]");
		assertEquals(1L, context.getVariable("knocks").getValue());

		// the guard reads the event's data: 0 does not open the door, 80 does
		raise(context, "open", 0L);
		// This is raised only after the first open has been taken, because raise waits until
		// isRaised clears.
		raise(context, "open", 80L);
		await(context, "[Open]");
		assertEquals(80L, context.getVariable("width").getValue());
		assertEquals(1L, context.getVariable("opened").getValue());
		raise(context, "knock", null);
		await(context, "[Open]");
		assertEquals(1L, context.getVariable("knocks").getValue());
		raise(context, "close", null);
		await(context, "[Closed]");

		// the time event, sent on entering Open, is due after 2 s on the scheduler
		raise(context, "open", 90L);
		await(context, "[Open]");
		// One step makes the next timer due; Open's time event is the only one pending.
		engine.stepForward();
		await(context, "[Closed]");
		// Scheduler time is in milliseconds, so 2 s is 2000.
		assertEquals(2000, engine.getTimeTaskScheduler().getCurrentTime());
		assertEquals(0L, context.getVariable("width").getValue());
		assertEquals(2L, context.getVariable("opened").getValue());
		assertNull(engine.getException());
		engine.terminate();
	}

	private static void raise(ExecutionContext context, String name, Object value) throws InterruptedException {
		ExecutionEvent event = (ExecutionEvent) context.getSlot(name);
		// The wait lasts at most 100 × 50 ms = 5 s, first for an earlier raise and then for this
		// one. An event still raised after that does not fail here; the next await does.
		for (int i = 0; i < 100 && event.isRaised(); i++) {
			Thread.sleep(50);
		}
		event.setValue(value);
		event.setRaised(true);
		for (int i = 0; i < 100 && event.isRaised(); i++) {
			Thread.sleep(50);
		}
	}

	private static void await(ExecutionContext context, String states) throws InterruptedException {
		// This polls for at most 5 s; the assert then reports the states seen last.
		for (int i = 0; i < 100 && !states.equals(activeStates(context).toString()); i++) {
			Thread.sleep(50);
		}
		assertEquals(states, activeStates(context).toString());
	}

	private static List<String> activeStates(ExecutionContext context) {
		// Names are sorted, so the string does not depend on the order of the active states, e.g.
		// "[Closed]".
		return context.getActiveStates().stream().map((EObject state) -> ((RegularState) state).getName()).sorted()
				.collect(Collectors.toList());
	}
}
