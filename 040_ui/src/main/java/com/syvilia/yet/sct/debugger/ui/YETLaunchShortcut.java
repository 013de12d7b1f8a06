/*
 * Launch shortcut that creates a configuration of CONFIG_TYPE for a statechart file, saves it, and
 * presets the same attribute keys and defaults the tab reads: UDP provider, ports 4444 and 8444,
 * console logging on.
 */
package com.syvilia.yet.sct.debugger.ui;

import com.syvilia.sct.simulation.ui.sexec.launch.StatechartLaunchShortcut;
import com.syvilia.yet.core.config.IYETConfigParameters;
import com.syvilia.yet.sct.debugger.util.StatechartNameParser;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class YETLaunchShortcut extends StatechartLaunchShortcut implements IYETConfigParameters {

	/**
	 * Launch configuration type id, returned by getConfigType to look up the type.
	 */
	public static final String CONFIG_TYPE = "com.syvilia.yet.sct.debugger.launch";

	@Override
	protected String getConfigType() {
		return CONFIG_TYPE;
	}

	@Override
	protected ILaunchConfiguration createNewLaunchConfiguration(IFile file) {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType configType = launchManager.getLaunchConfigurationType(getConfigType());
		try {
			// A null container keeps the configuration in workspace metadata; the name is made
			// unique from the file name.
			ILaunchConfigurationWorkingCopy newConfig = configType.newInstance(null,
					launchManager.generateLaunchConfigurationName(file.getName()));
			String statechartName = StatechartNameParser.parse(file);
			// "filename" lets the tab's initializeFrom derive the project and default trace path,
			// since YET_PROVIDER_FILE_PATH is left unset here.
			newConfig.setAttribute("filename", file.getFullPath().toString());
			newConfig.setAttribute("LaunchInstance", statechartName);
			newConfig.setAttribute("YET_PROVIDER", "YET_PROVIDER_UDP");
			newConfig.setAttribute("YET_PROVIDER_UDP_ADDRESS", "");
			newConfig.setAttribute("YET_PROVIDER_UDP_PORT", "4444");
			newConfig.setAttribute("YET_PROVIDER_TCP_PORT", "8444");
			newConfig.setAttribute("YET_CONSOLE_LOG", "true");
			return newConfig.doSave();
		} catch (CoreException e) {
			e.printStackTrace();
			// The failure is printed, then rethrown unchecked without a message, so no null
			// configuration is returned.
			throw new IllegalStateException();
		}
	}

}
