/*
 * Plug-in activator that, on start, keeps the OSGi bundle context in a static field and publishes
 * itself as INSTANCE. Stop clears only the context, so INSTANCE still refers to the last started
 * activator after stop.
 */
package com.syvilia.sct.simulation.snapshots;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SnapshotsActivator extends Plugin {

	public static final String PLUGIN_ID = "org.syvilia.sct.simulation.snapshots"; //$NON-NLS-1$

	private static BundleContext context;
	
	public static SnapshotsActivator INSTANCE;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		SnapshotsActivator.context = bundleContext;
		INSTANCE = this;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		SnapshotsActivator.context = null;
	}
}
