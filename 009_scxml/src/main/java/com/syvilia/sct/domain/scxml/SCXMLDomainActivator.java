/*
 * Holds the OSGi bundle context in a static field while the bundle runs, so classes without a
 * context of their own can reach it.
 */
package com.syvilia.sct.domain.scxml;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class SCXMLDomainActivator implements BundleActivator {

	private static BundleContext context;

	public void start(BundleContext context) throws Exception {
		SCXMLDomainActivator.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		SCXMLDomainActivator.context = null;
	}

	/**
	 * Returns null before start and after stop.
	 */
	public static BundleContext getContext() {
		return context;
	}

}
