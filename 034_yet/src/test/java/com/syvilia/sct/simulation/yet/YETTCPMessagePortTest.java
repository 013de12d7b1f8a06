package com.syvilia.sct.simulation.yet;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;
import com.syvilia.sct.simulation.yet.launch.simulation.YETSimulationEngineFactory;
import com.syvilia.yet.core.logging.IConsoleLogger;

/**
 * J17 without the workbench: a trace fed over the TCP port of 127.0.0.1 to the YET engine of the
 * statechart Lamp (src/test/resources/Lamp.sct; simulated with its domain's module and the YET
 * bindings, as the YET launch does): the context follows it, and an event raised on the context goes
 * back to the connection.
 */
class YETTCPMessagePortTest {

	@Test
	void aTraceFedOverTcpIsReplayedAndLocalChangesAreSentBack() throws Exception {
		TerminalsStandaloneSetup.doSetup();
		STextStandaloneSetup.registerPackages();
		ResourceSet resourceSet = new ResourceSetImpl();
		// The headless resource module lets the statechart load without the workbench.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", new StextResourceFactory() {
			@Override
			protected Injector getInjector(IDomain domain) {
				return domain.getInjector(RESOURCE_FEATURE, ResourceModuleProvider.HEADLESS);
			}
		});
		Statechart statechart = (Statechart) resourceSet.getResource(URI.createURI(getClass().getResource("/Lamp.sct").toString()), true)
				.getContents().get(0);
		int tcpPort;
		// Port 0 lets the system pick a free port; it is closed at once so YETTCPMessagePort can
		// bind the same number.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			tcpPort = free.getLocalPort();
		}
		// Synchronized because the port's read thread logs while the test thread reads the list.
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		Injector injector = Guice.createInjector(Modules.override(DomainRegistry.getDomain(statechart).getModule("com.syvilia.sct.simulation"))
				.with(binder -> {
					binder.bind(ISimulationEngineFactory.class).to(YETSimulationEngineFactory.class);
					// The launch instance name: it prefixes the names sent back, as in
					// lamp.Lamp.on below.
					binder.bind(String.class).annotatedWith(Names.named("LaunchInstance")).toInstance("lamp");
					// Bound as an instance so the engine uses this port and the test knows its
					// number.
					binder.bind(YETAbstractMessagePort.class).toInstance(new YETTCPMessagePort(tcpPort));
					// Every line the engine logs lands in the list, including received trace
					// lines.
					binder.bind(IConsoleLogger.class).toInstance(log::add);
				}));
		AbstractSimulationEngine engine = (AbstractSimulationEngine) injector.getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(statechart);
		engine.init();
		engine.start();
		ExecutionContext context = engine.getExecutionContext();

		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), tcpPort);
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			// Enter Off, then one run cycle that raises on, leaves Off, sets count to 1 and enters
			// On.
			out.write("%@Enter,lamp\n#1,@StateEntered,main_region.Off\n#2,@RunCycleStart\n#2,on\n#2,@StateExited,main_region.Off\n"
					+ "#2,lamp.count,1\n#2,@StateEntered,main_region.On\n#2,@RunCycleEnd\n");
			out.flush();
			// Polled because the trace is replayed on the port's thread. count must equal the Long
			// 1, so an Integer 1 would not match. on must no longer be raised after the cycle
			// ended.
			waitFor(() -> activeStates(context) + ", count " + context.getVariable("Lamp.count").getValue() + ", " + log, () -> activeStates(context).equals(List.of("On")) && Long.valueOf(1).equals(context.getVariable("Lamp.count").getValue())
					&& !((ExecutionEvent) context.getSlot("Lamp.on")).isRaised());
			// Received lines are logged as they arrived.
			assertTrue(log.contains("#2,lamp.count,1"), log::toString);

			((ExecutionEvent) context.getSlot("Lamp.on")).setRaised(true);
			// Raising on through the context is written to this connection; readLine blocks until
			// the line arrives.
			String sent = in.readLine();
			// Only the shape of the counter after # is checked, not its value.
			assertTrue(sent.matches("#\\d+,lamp\\.Lamp\\.on"), sent);
		}
		// An error the engine caught shows up here rather than as a thrown exception.
		assertNull(engine.getException());
		engine.terminate();
	}

	private static List<String> activeStates(ExecutionContext context) {
		List<String> names = new ArrayList<>();
		// A copy, since the engine thread may change the active states while they are read.
		for (EObject state : new ArrayList<>(context.getActiveStates())) {
			names.add(((State) state).getName());
		}
		return names;
	}

	private static void waitFor(Supplier<String> seen, Callable<Boolean> condition) throws Exception {
		// Up to 10 s, polled every 20 ms; on timeout the assertion shows what seen supplies.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, seen);
			Thread.sleep(20);
		}
	}
}
