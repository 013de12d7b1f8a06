package com.syvilia.yet.sct.debugger.launch;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.google.inject.Module;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;
import com.syvilia.sct.simulation.ui.sexec.launch.StatechartLaunchConfigurationDelegate;
import com.syvilia.sct.simulation.yet.YETAbstractMessagePort;
import com.syvilia.sct.simulation.yet.YETFileMessagePort;
import com.syvilia.sct.simulation.yet.YETTCPMessagePort;
import com.syvilia.sct.simulation.yet.YETUDPMessagePort;
import com.syvilia.sct.simulation.yet.launch.simulation.YETSimulationEngineFactory;
import com.syvilia.yet.core.config.IYETConfigParameters;
import com.syvilia.yet.core.logging.IConsoleLogger;

/**
 * The YET launch: the statechart simulation of the configuration's file (see
 * {@link StatechartLaunchConfigurationDelegate}) whose engine replays a trace
 * ({@link YETSimulationEngineFactory}) that the configuration's provider gives: the workspace file of
 * "YET_PROVIDER_FILE_PATH", the UDP port "YET_PROVIDER_UDP_PORT" (of the multicast group
 * "YET_PROVIDER_UDP_ADDRESS", if any) or the TCP port "YET_PROVIDER_TCP_PORT". The instance is
 * "LaunchInstance" (by default the statechart's name with a lower-case first letter); nothing is logged.
 */
public class YETLaunchConfigurationDelegate extends StatechartLaunchConfigurationDelegate implements IYETConfigParameters {

	@Override
	protected Module getModule(Statechart statechart, ILaunch launch) {
		return getInjectionModule(statechart, launch);
	}

	protected Module getInjectionModule(Statechart statechart, ILaunch launch) {
		ILaunchConfiguration configuration = launch.getLaunchConfiguration();
		// by default the tracer's scope: the statechart's name with a lower-case first letter
		String name = statechart.getName();
		String instance = getAttribute(configuration, "LaunchInstance",
				name == null || name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1));
		YETAbstractMessagePort port = createPort(configuration);
		return Modules.override(super.getModule(statechart, launch)).with(binder -> {
			binder.bind(ISimulationEngineFactory.class).to(YETSimulationEngineFactory.class);
			binder.bind(String.class).annotatedWith(Names.named("LaunchInstance")).toInstance(instance);
			binder.bind(YETAbstractMessagePort.class).toInstance(port);
			binder.bind(IConsoleLogger.class).to(IConsoleLogger.NullConsoleLogger.class);
		});
	}

	protected YETAbstractMessagePort createPort(ILaunchConfiguration configuration) {
		switch (getAttribute(configuration, "YET_PROVIDER", "YET_PROVIDER_UDP")) {
		case "YET_PROVIDER_FILE":
			String path = getAttribute(configuration, "YET_PROVIDER_FILE_PATH", "");
			return new YETFileMessagePort(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).getLocation().toFile().toPath());
		case "YET_PROVIDER_TCP":
			return new YETTCPMessagePort(Integer.parseInt(getAttribute(configuration, "YET_PROVIDER_TCP_PORT", "8444").trim()));
		default:
			return new YETUDPMessagePort(getAttribute(configuration, "YET_PROVIDER_UDP_ADDRESS", "").trim(),
					Integer.parseInt(getAttribute(configuration, "YET_PROVIDER_UDP_PORT", "4444").trim()));
		}
	}

	/**
	 * The attribute, or the default value if the configuration cannot be read.
	 */
	protected String getAttribute(ILaunchConfiguration config, String name, String defaultValue) {
		try {
			return config.getAttribute(name, defaultValue);
		} catch (CoreException e) {
			return defaultValue;
		}
	}
}
