package com.syvilia.sct.domain.java.resource;

import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.xtext.resource.IDefaultResourceDescriptionStrategy;

import com.google.inject.Guice;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.extension.DomainRegistry;

/**
 * Makes the resource service provider of Java files (plugin.xml): a {@link JavaResourceServiceProvider}
 * of the Java domain's resource module, whose descriptions are those of
 * {@link JavaResourceDescriptionStrategy} (the packages and types of a Java resource, by qualified name).
 */
public class JavaResourceServiceProviderFactory implements IExecutableExtensionFactory {

	@Override
	public Object create() {
		// Each call makes a new injector, so created providers share no instances. The override
		// replaces any description strategy that the domain's resource module binds.
		return Guice.createInjector(Modules.override(DomainRegistry.getDomain(JavaResource.DOMAIN_ID).getModule("com.syvilia.sct.resource"))
				.with(binder -> binder.bind(IDefaultResourceDescriptionStrategy.class).to(JavaResourceDescriptionStrategy.class)))
				.getInstance(JavaResourceServiceProvider.class);
	}
}
