package com.syvilia.sct.types;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.osgi.framework.Bundle;

/**
 * Extension factory that lets the platform build executable extensions through a Guice injector
 * tied to this bundle.
 */
public class TypesExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

	@Override
	protected Bundle getBundle() {
		// Requires the bundle to be started; before start or after stop the context is null and
		// this throws.
		return TypesActivator.getContext().getBundle();
	}
	
	@Override
	protected Injector getInjector() {
		// The default domain's injector of statechart resources, which
		// holds this bundle's statechart types module: the types resources are made as the
		// statecharts that import them.
		return DomainRegistry.getDomain(DomainRegistry.DEFAULT_DOMAIN_ID).getInjector(StextResourceFactory.RESOURCE_FEATURE);
	}

}
