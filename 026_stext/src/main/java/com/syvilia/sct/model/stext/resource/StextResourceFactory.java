package com.syvilia.sct.model.stext.resource;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Creates statechart resources (.sct, .ysc) with the injector of the statechart's domain, which the
 * file names in its domainID; a file of a domain that is not installed gets the SText language's
 * own services, those registered for the file's extension.
 */
public class StextResourceFactory implements Resource.Factory {

	public static final String RESOURCE_FEATURE = "com.syvilia.sct.resource";

	@Override
	public Resource createResource(URI uri) {
		// A domain ID for which no domain is installed gives null here, and the resource then
		// comes from the services registered for the URI's extension.
		IDomain domain = DomainRegistry.getDomain(DomainRegistry.determineDomainID(uri));
		StextResource resource;
		if (domain != null) {
			resource = getInjector(domain).getInstance(StextResource.class);
		} else {
			IResourceServiceProvider serviceProvider = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(uri);
			if (serviceProvider == null) {
				// Without a provider there is nothing to build the resource with, so the factory
				// fails instead of returning a resource without services.
				throw new IllegalStateException("The SText language is not set up for " + uri);
			}
			resource = serviceProvider.get(StextResource.class);
		}
		// Neither branch sets the URI, so it is set here for both.
		resource.setURI(uri);
		return resource;
	}

	/**
	 * The domain's injector for statechart resources.
	 */
	protected Injector getInjector(IDomain domain) {
		return domain.getInjector(RESOURCE_FEATURE);
	}
}
