package com.syvilia.yet.sct.debugger.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * The tabs of a YET launch configuration: the trace's ({@link YETLaunchConfigurationTab}).
 */
public class YETLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The mode is ignored, so run and debug launches show the same single tab.
		setTabs(new ILaunchConfigurationTab[] { new YETLaunchConfigurationTab() });
	}
}
