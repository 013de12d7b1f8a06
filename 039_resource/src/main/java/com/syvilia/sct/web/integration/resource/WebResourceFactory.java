/*
 * Creates resources for a URI. When the URI maps to a registered domain, that domain's Guice
 * injector builds a WebResource, which is placed in a new resource set and given the URI.
 * Otherwise a plain XMI resource is returned.
 */
package com.syvilia.sct.web.integration.resource;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.xtext.resource.IResourceFactory;

public class WebResourceFactory implements IResourceFactory {

	public Resource createResource(URI uri) {
		String domainID = DomainRegistry.determineDomainID(uri);
		if (domainID != null && DomainRegistry.getDomain(domainID) != null) {

			IDomain domain = DomainRegistry.getDomain(domainID);
			Injector injector = getInjector(domain);
			Resource resource = injector.getInstance(WebResource.class);
			ResourceSet set = new ResourceSetImpl();
			// Every call creates a fresh set, so no two resources made here share one.
			set.getResources().add(resource);
			resource.setURI(uri);
			return resource;
		}

		return new XMIResourceImpl(uri);
	}

	protected Injector getInjector(IDomain domain) {
		return domain.getInjector("com.syvilia.sct.resource");
	}

}
