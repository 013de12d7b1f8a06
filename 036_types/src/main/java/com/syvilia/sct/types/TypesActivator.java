/*
 * Starts and stops the types bundle. On start it keeps the bundle context in a static field,
 * registers a MultiStatechartValidator for the SGraph package in the global EMF validator
 * registry, and puts a handler for statechart types files at the front of the shared editing
 * domain's URI converter. On stop only the context is cleared, so the validator and handler stay
 * registered.
 */
package com.syvilia.sct.types;

import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.types.validation.MultiStatechartValidator;

import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.resource.impl.URIHandlerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TypesActivator implements BundleActivator {

	/**
	 * Static so that getContext works from classes that hold no activator instance; it is null
	 * before start and after stop.
	 */
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		TypesActivator.context = bundleContext;
		EValidator.Registry.INSTANCE.put(SGraphPackage.eINSTANCE, new MultiStatechartValidator());
		registerURIConverter();
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		TypesActivator.context = null;
	}
	
	/**
	 * Registers the statechart types URI handler as the first handler of the shared editing domain's URI converter.
	 */
	protected void registerURIConverter() {
		// Index 0 matters because the URI converter asks its handlers in list order, so this
		// handler is chosen before the converter's existing handlers for types URIs.
		this.getSharedDomain().getResourceSet().getURIConverter().getURIHandlers().add(0, new StatechartTypesURIHandler());
	}

	protected TransactionalEditingDomain getSharedDomain() {
		return TransactionalEditingDomain.Registry.INSTANCE.getEditingDomain("com.syvilia.sct.domain");
	}
	
	/**
	 * URI handler for statechart types files which reports every handled URI as existing.
	 */
	public static class StatechartTypesURIHandler extends URIHandlerImpl {

		@Override
		public boolean canHandle(URI uri) {
			if(uri.fileExtension() == null)
				return false;
			// The first two checks are case-sensitive suffix checks, such as "sct_types". The
			// third accepts exactly "types" in any case, so "a.TYPES" matches.
			if(uri.fileExtension().endsWith("sct_types") || uri.fileExtension().endsWith("ysc_types") || uri.fileExtension().toLowerCase().equals("types"))
				return true;
			return false;
		}

		@Override
		public boolean exists(URI uri, Map<?, ?> options) {
			return true;
		}
	}
}
