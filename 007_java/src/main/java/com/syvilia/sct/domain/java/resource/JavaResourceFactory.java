/*
 * Creates Java resources through the Guice injector of the domain registered under the Java domain
 * ID, so their fields are injected. The URI query becomes the resource's context project. Returns
 * null when that domain is not registered.
 */
package com.syvilia.sct.domain.java.resource;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class JavaResourceFactory implements Resource.Factory {

	@Override
	public Resource createResource(URI uri) {
		
		IDomain domain = DomainRegistry.getDomain(JavaResource.DOMAIN_ID);
		if (domain != null) {
			Injector injector = getInjector(domain);
			JavaResource resource = injector.getInstance(JavaResource.class);
			resource.setContextProject(uri.query());
			resource.setURI(uri);
			return resource;
		}
		else {
			return null;
		}
	}

	protected Injector getInjector(IDomain domain, String... options) {
		// The injector is requested under this fixed key, with any extra options passed through.
		String id = "com.syvilia.sct.resource";
		return domain.getInjector(id, options);
	}
}
