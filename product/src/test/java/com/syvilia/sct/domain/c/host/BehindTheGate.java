package com.syvilia.sct.domain.c.host;

import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Package;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.generator.application.CommandLineOptions;
import com.syvilia.sct.generator.application.GeneratorApplication;
import com.syvilia.sct.generator.core.execution.AbstractGeneratorEntryExecutor;
import com.syvilia.sct.generator.core.execution.GeneratorExecutorLookup;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * CDomainIT's application, run in the workbench's bundles with the arguments of SCC (-d, -m), where the C
 * domain runs: the code behind the licence gate, called directly. SCC's setup loads the project
 * (the header through the statechart's import); the statechart is validated by the domain's own
 * validator, generated with its generator module and without SCC's validation, which holds the
 * gate, and simulated by the engine of the domain's simulation module. Prints each check and
 * exits with 0 when all hold.
 */
public class BehindTheGate extends GeneratorApplication {

	private String baseDir;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		try {
			CommandLineOptions options = new CommandLineOptions();
			options.parse(getArguments(context));
			baseDir = new File(options.getBaseDir()).getAbsolutePath();
			ensureDefaultWorkspaceLocationWillBeBaseDir(baseDir);
			initSCTLanguage(options);
			loadModels(options);
			Statechart statechart = (Statechart) loadIntoResourceSet(baseDir + "/ctest/Sensor.sct").getContents().get(0);
			IDomain domain = DomainRegistry.getDomain(statechart);
			EcoreUtil.resolveAll(statechart.eResource());

			Resource header = statechart.eResource().getResourceSet().getResources().stream()
					.filter(resource -> resource.getURI().lastSegment().equals("sensor.h")).findFirst().get();
			List<String> types = new ArrayList<>();
			header.getAllContents().forEachRemaining(element -> {
				if (element instanceof Declaration && !(element.eContainer() instanceof Declaration && !(element.eContainer() instanceof Package))) {
					types.add(element.eClass().getName() + " " + ((Declaration) element).getName());
				}
			});
			check("header", new TreeSet<>(types).toString());
			EValidator validator = domain.getInjector("com.syvilia.sct.resource", "com.syvilia.sct.headless").getInstance(EValidator.Registry.class)
					.getEValidator(SGraphPackage.eINSTANCE);
			BasicDiagnostic diagnostics = new BasicDiagnostic();
			validator.validate(statechart, diagnostics, null);
			statechart.eAllContents().forEachRemaining(element -> validator.validate(element.eClass(), element, diagnostics, new java.util.HashMap<>()));
			check("errors", diagnostics.getChildren().stream().filter(d -> d.getSeverity() == Diagnostic.ERROR).map(Diagnostic::getMessage)
					.collect(Collectors.toList()).toString());

			generateAll(options);
			check("generated", String.valueOf(new File(baseDir, "ctest/gen/Sensor.h").exists()));

			Injector simulation = domain.getInjector("com.syvilia.sct.simulation");
			AbstractSimulationEngine engine = (AbstractSimulationEngine) simulation.getInstance(ISimulationEngineFactory.class)
					.createSimulationEngine(statechart);
			engine.setExternalTimeControl(true);
			engine.init();
			engine.start();
			ExecutionContext execution = engine.getExecutionContext();
			check("limit", String.valueOf(variable(execution, "limit").getValue()));
			ExecutionEvent measure = (ExecutionEvent) execution.getAllSlots().stream().filter(slot -> slot.getName().equals("measure")).findFirst().get();
			measure.setValue(50L);
			measure.setRaised(true);
			engine.stepForward();
			engine.stepForward();
			check("active", execution.getActiveStates().stream().map(state -> ((Vertex) state).getName()).collect(Collectors.toList()).toString());
			check("reading", execution.getAllSlots().stream().filter(slot -> slot.getFqName().contains("reading."))
					.map(slot -> slot.getName() + "=" + (slot.getValue() instanceof Enumerator ? ((Enumerator) slot.getValue()).getName() : slot.getValue())).collect(Collectors.toList()).toString());
			check("exception", String.valueOf(engine.getException()));
			return EXIT_OK;
		} catch (Throwable e) {
			e.printStackTrace();
			return EXIT_ERROR;
		}
	}

	private static ExecutionVariable variable(ExecutionContext context, String name) {
		return (ExecutionVariable) context.getAllSlots().stream().filter(slot -> slot.getName().equals(name) && slot instanceof ExecutionVariable)
				.findFirst().get();
	}

	private static void check(String name, String value) {
		System.out.println("behind the gate: " + name + ": " + value);
	}

	/**
	 * The generator with the headless bindings of SCC, without its validation.
	 */
	@Override
	protected void execGenerator(CommandLineOptions options, GeneratorModel generatorModel, String generationBaseDir) throws Exception {
		GeneratorExecutorLookup lookup = new GeneratorExecutorLookup() {
			@Override
			protected com.google.inject.Module getContextModule() {
				return Modules.combine(getHeadlessGeneratorModule(generationBaseDir), binder -> binder.bind(Boolean.class)
						.annotatedWith(Names.named(AbstractGeneratorEntryExecutor.SKIP_VALIDATION)).toInstance(true));
			}

			@Override
			protected com.google.inject.Module getDomainGeneratorModule(GeneratorEntry entry, String generatorId) {
				return DomainRegistry.getDomain(entry.getElementRef()).getModule("com.syvilia.sct.generator", generatorId, "com.syvilia.sct.headless");
			}
		};
		IStatus status = lookup.execute(generatorModel);
		check("generation", status.getMessage());
	}
}
