package com.syvilia.sct.model.stext.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the SText editor, started with its bundle: the editor modules of domains that have
 * no UI plug-in of their own are made with it, and their images go to its image registry.
 */
public class StextActivator extends AbstractUIPlugin {

	private static StextActivator instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is set after super.start and cleared before super.stop, so getInstance is
		// null outside a started bundle.
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static StextActivator getInstance() {
		return instance;
	}
}
