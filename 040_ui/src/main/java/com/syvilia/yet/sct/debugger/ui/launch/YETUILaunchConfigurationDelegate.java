/*
 * Builds the launch's Guice module from the base delegate's module, then replaces its console
 * logger binding based on the launch configuration's YET_CONSOLE_LOG attribute, with logging on by
 * default.
 */
package com.syvilia.yet.sct.debugger.ui.launch;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.yet.core.config.IYETConfigParameters;
import com.syvilia.yet.core.logging.IConsoleLogger;
import com.syvilia.yet.sct.debugger.launch.YETLaunchConfigurationDelegate;
import com.syvilia.yet.sct.debugger.ui.logging.YETConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class YETUILaunchConfigurationDelegate extends YETLaunchConfigurationDelegate implements IYETConfigParameters {
	
	@Override
	protected Module getInjectionModule(Statechart statechart, ILaunch launch) {
		Module module = super.getInjectionModule(statechart, launch);
		// Modules.override lets this binding replace any IConsoleLogger binding in the parent
		// module instead of causing a duplicate-binding error.
		Module ui = Modules.override(module).with(new Module() {
			
			@Override
			public void configure(Binder binder) {
				// Only the text "true", in any letter case, enables the console logger; any other
				// value, such as "yes", selects the null logger.
				if(new Boolean(
						getAttribute(launch.getLaunchConfiguration(), "YET_CONSOLE_LOG", "true")).booleanValue()) {
					binder.bind(IConsoleLogger.class).to(YETConsoleLogger.class);
				} else {
					binder.bind(IConsoleLogger.class).to(IConsoleLogger.NullConsoleLogger.class);
				}
			}
		});
		return ui;
	}
	
	protected String getAttribute(ILaunchConfiguration config, String name, String defaultValue) {
		try {
			return config.getAttribute(name, defaultValue);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
}
