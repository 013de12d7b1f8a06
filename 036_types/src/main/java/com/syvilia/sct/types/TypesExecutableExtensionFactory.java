package com.syvilia.sct.types;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.eclipse.xtext.ui.shared.SharedStateModule;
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
		// Builds a new injector on every call, so nothing is shared between calls except what
		// SharedStateModule provides.
		return Guice.createInjector(new com.google.inject.Module[]{new SharedStateModule()});
	}

}
