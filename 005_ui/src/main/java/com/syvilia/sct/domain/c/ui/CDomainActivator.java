package com.syvilia.sct.domain.c.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the C domain's UI, started with its bundle in the workbench (a workbench bundle: SCC's
 * product goes without it): the C editor and the UI of headers are made with it.
 */
public class CDomainActivator extends AbstractUIPlugin {

	private static CDomainActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// This is set only after the superclass has started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// This is cleared before the superclass stops, so getDefault() returns null while the
		// bundle stops and afterwards.
		plugin = null;
		super.stop(context);
	}

	public static CDomainActivator getDefault() {
		return plugin;
	}
}
