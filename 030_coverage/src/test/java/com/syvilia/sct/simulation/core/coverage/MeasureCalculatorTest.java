package com.syvilia.sct.simulation.core.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvilia.sct.simulation.core.coverage.Measurement.TestCaseCount;
import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.SRuntimePackage;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

/**
 * J16: the coverage of a statechart of the default domain (src/test/resources/Player.sct: Stopped and
 * the composite On with Playing and Paused, four transitions between states) as a program that
 * simulates it measures it: the statechart's measurement is built, each run is one visit of the
 * statechart, the states the simulation enters and the transitions it takes (the execution context's
 * executed elements) are visits of theirs.
 */
class MeasureCalculatorTest {

	private final MeasurementExtension measurements = new MeasurementExtension();

	private final MeasureCalculator calculator = new MeasureCalculator();

	@Test
	void theVisitsOfSimulationsGiveTheCoverageOfTheirRunsAndOfTheSuite() throws Exception {
		Statechart statechart = load("/Player.sct");
		// The statechart is measured in two separate runs, each on a freshly built measurement
		// tree.
		Measurement first = run(statechart, "play", "stop");
		Measurement second = run(statechart, "play", "pause", "play");

		// states and transitions weigh one each: 5 of 8 and 7 of 8 were visited
		calculator.defineMeasures(first);
		assertEquals(0.625f, measurements.coverage(first).coverage);
		// The weight is 8: four states (Stopped, On, Playing, Paused) and four transitions, one
		// each.
		assertEquals(8, measurements.coverage(first).weight);
		calculator.defineMeasures(second);
		assertEquals(0.875f, measurements.coverage(second).coverage);

		// the suite sums the visits of both runs, of the statechart too: two runs; aggregating again
		// replaces the suite's aggregate
		Measurement suite = new Measurement();
		suite.getChildren().add(first);
		suite.getChildren().add(second);
		calculator.aggregateStatechartMeasurements(suite);
		// After aggregating twice, the suite holds the two runs and a single aggregate, which
		// makes 3 children.
		Measurement aggregate = calculator.aggregateStatechartMeasurements(suite);
		assertEquals(3, suite.getChildren().size());
		Measurement player = aggregate.getChildren().get(0);
		// Each run counted one visit of the statechart before it started: 1 + 1 = 2.
		assertEquals(2, measurements.visits(player).count);
		// Stopped is entered at the start of each run and again after "stop" in the first run: 2 +
		// 1 = 3.
		assertEquals(3, visits(player, "Stopped"));
		// Playing is entered once in the first run and twice in the second: 1 + 2 = 3.
		assertEquals(3, visits(player, "Playing"));
		calculator.defineMeasures(player);
		// Together the two runs visited all 8 states and transitions.
		assertEquals(1.0f, measurements.coverage(player).coverage);
	}

	@Test
	void aMeasurementWrittenWithJacksonIsReadBackEqual() throws Exception {
		Measurement measurement = run(load("/Player.sct"), "play");
		// A measure of another kind is added, so that it too must survive the round trip.
		measurement.addMeasure(new TestCaseCount(1));
		calculator.defineMeasures(measurement);
		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(measurement);
		// Writing, reading back and writing again must give the same JSON text.
		assertEquals(json, mapper.writeValueAsString(mapper.readValue(json, Measurement.class)));
	}

	private Measurement run(Statechart statechart, String... events) throws Exception {
		Measurement run = new StatechartMeasurementBuilder().buildMeasurement(statechart);
		Injector injector = DomainRegistry.getDomain(statechart).getInjector("com.syvilia.sct.simulation");
		AbstractSimulationEngine engine = (AbstractSimulationEngine) injector.getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(statechart);
		engine.setExternalTimeControl(true);
		engine.init();
		ExecutionContext context = engine.getExecutionContext();
		// The adapter is added after init but before start, so the states entered by start are
		// counted.
		context.eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				// Only additions count. A state removed on exit, or the list cleared at a cycle's
				// start, is no visit.
				if (notification.getFeature() == SRuntimePackage.Literals.EXECUTION_CONTEXT__EXECUTED_ELEMENTS
						&& notification.getEventType() == Notification.ADD) {
					// The added element is the model element executed; its measurement is found in
					// this run's tree.
					measurements.visits(measurements.forSubject(run, notification.getNewValue())).increase();
				}
			}
		});
		// The run itself is one visit of the statechart, counted before the start.
		measurements.visits(run).increase();
		engine.start();
		for (String event : events) {
			((ExecutionEvent) context.getSlot(statechart.getName() + "." + event)).setRaised(true);
			engine.stepForward();
		}
		// The engine keeps a simulation error instead of throwing it, so the error is checked
		// here.
		assertNull(engine.getException());
		engine.terminate();
		return run;
	}

	private int visits(Measurement measurement, String name) {
		return measurements.visits(measurements.find(measurement, (Measurement m) -> name.equals(m.getName()))).count;
	}

	private static Statechart load(String path) {
		// No platform runs in the test, so the grammar and packages are set up and the sct factory
		// is registered by hand.
		TerminalsStandaloneSetup.doSetup();
		STextStandaloneSetup.registerPackages();
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", new StextResourceFactory() {
			@Override
			protected Injector getInjector(IDomain domain) {
				// The headless resource module is used, since no workbench runs.
				return domain.getInjector(RESOURCE_FEATURE, ResourceModuleProvider.HEADLESS);
			}
		});
		return (Statechart) resourceSet.getResource(URI.createURI(MeasureCalculatorTest.class.getResource(path).toString()), true)
				.getContents().get(0);
	}
}
