package com.syvilia.sct.domain.c;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the c domain.
 */
public class CDomainActivator implements BundleActivator {

	/**
	 * Set only while the bundle is active: assigned in start and cleared in stop, so callers
	 * outside that window get null.
	 */
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		// Stored statically so plain classes outside OSGi wiring can reach the bundle.
		CDomainActivator.context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		CDomainActivator.context = null;
	}

}
