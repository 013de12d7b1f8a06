package com.syvilia.sct.domain.java;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;

import com.google.inject.Injector;
import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.domain.generic.simulation.SimulationModuleProvider;
import com.syvilia.sct.domain.validation.DomainValidator;
import com.syvilia.sct.generator.application.ProjectImporter;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

/**
 * J12 behind the licence gate, run in the product's Equinox by {@link JavaDomainIT} (from a bundle of
 * its own): the workspace's projects imported as SCC imports them, the statechart Tally of the Java
 * domain loaded with the domain's resource injector, validated as SCC validates, and simulated by the
 * engine of the domain's simulation injector, its in event raised twice. Reports what it saw.
 */
public class JavaDomainRun {

	public static Map<String, Object> run(String workspace) throws Exception {
		Map<String, Object> report = new HashMap<>();
		TerminalsStandaloneSetup.doSetup();
		new ProjectImporter().importProjects(workspace);
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", new StextResourceFactory() {
			@Override
			protected Injector getInjector(IDomain domain) {
				return domain.getInjector(RESOURCE_FEATURE, ResourceModuleProvider.HEADLESS);
			}
		});
		Statechart statechart = (Statechart) resourceSet.getResource(URI.createFileURI(workspace + "/javatest/Tally.sct"), true)
				.getContents().get(0);

		// the class as the type of the variable c
		for (VariableDefinition variable : EcoreUtil2.getAllContentsOfType(statechart, VariableDefinition.class)) {
			if (variable.getName().equals("c")) {
				report.put("features", ((ComplexType) variable.getType()).getFeatures().stream()
						.map(feature -> feature.getName() + (feature.isStatic() ? " static" : "")).collect(Collectors.toList()));
			}
		}

		EValidator.Registry.INSTANCE.put(SGraphPackage.eINSTANCE, new DomainValidator());
		report.put("errors", Diagnostician.INSTANCE.validate(statechart).getChildren().stream()
				.filter(diagnostic -> diagnostic.getSeverity() == Diagnostic.ERROR).map(Diagnostic::getMessage).collect(Collectors.toList()));

		Injector injector = DomainRegistry.getDomain(statechart).getInjector(SimulationModuleProvider.SIMULATION_FEATURE);
		AbstractSimulationEngine engine = (AbstractSimulationEngine) injector.getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(statechart);
		engine.setExternalTimeControl(true);
		engine.init();
		engine.start();
		ExecutionContext context = engine.getExecutionContext();
		for (int i = 0; i < 2; i++) {
			((ExecutionEvent) context.getSlot("Tally.inc")).setRaised(true);
			engine.stepForward();
		}
		report.put("values", List.of(context.getVariable("Tally.count").getValue(), context.getVariable("Tally.doubled").getValue()));
		report.put("exception", String.valueOf(engine.getException()));
		engine.terminate();
		return report;
	}
}
