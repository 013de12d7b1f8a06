package com.syvilia.sct.search.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The model search UI's activator: its dialog settings (e.g. the history of {@link UIModelElementDialog}).
 */
public class ModelSearchPlugin extends AbstractUIPlugin {

	private static ModelSearchPlugin plugin;

	public static ModelSearchPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault() returns null while and after the
		// bundle stops.
		plugin = null;
		super.stop(context);
	}
}
