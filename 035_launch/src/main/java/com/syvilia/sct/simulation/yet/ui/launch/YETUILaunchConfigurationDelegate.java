/*
 * Builds the Guice module for a launch by keeping the inherited module and replacing only the
 * IConsoleLogger binding, chosen from the launch configuration's YET_CONSOLE_LOG attribute.
 * Attribute reads fall back to a default value when the configuration cannot be read.
 */
package com.syvilia.sct.simulation.yet.ui.launch;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.simulation.yet.console.IConsoleLogger;
import com.syvilia.sct.simulation.yet.launch.IYETLaunchParameters;
import com.syvilia.sct.simulation.yet.launch.YETLaunchConfigurationDelegate;
import com.syvilia.sct.simulation.yet.ui.console.YETConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import com.syvilia.sct.model.sgraph.Statechart;

public class YETUILaunchConfigurationDelegate extends YETLaunchConfigurationDelegate implements IYETLaunchParameters{
	
	@Override
	protected Module getModule(Statechart statechart, final ILaunch launch) {
		Module superModule = super.getModule(statechart, launch);
		// Modules.override lets this IConsoleLogger binding take precedence over one in the
		// superclass module, where a plain second binding would be rejected by Guice.
		Module overrideModule = Modules.override(superModule).with(new Module(){
			public void configure(Binder binder) {
				// The string is parsed case-insensitively, so only "true" enables logging and any
				// other value such as "yes" disables it; a missing attribute defaults to "true".
				if(new Boolean(getAttribute(launch.getLaunchConfiguration(), "YET_CONSOLE_LOG", "true"))) {
					binder.bind(IConsoleLogger.class).to(YETConsoleLogger.class);
				}
				else {
					binder.bind(IConsoleLogger.class).to(IConsoleLogger.NullConsoleLogger.class);
				}
			}
		});
		return overrideModule;
	}
	
	protected String getAttribute(ILaunchConfiguration config,
			String attributeName, String defaultValue) {
		try {
			return config.getAttribute(attributeName, defaultValue);
		} catch (CoreException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
}
