/*
 * Eclipse executable extension factory that creates the objects declared by the C domain plug-in,
 * using a Guice injector built from the C resource runtime module, the C resource UI module and
 * the shared-state module.
 */
package com.syvilia.sct.domain.c.ui.provider;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.c.runtime.resource.CResourceRuntimeModule;
import com.syvilia.sct.domain.c.ui.CDomainActivator;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.eclipse.xtext.ui.shared.SharedStateModule;
import org.osgi.framework.Bundle;

/**
 * Simple implementation of a guice aware executable extension factory.
 * 
 *
 */
public class CExecutableExtensionFactory extends
		AbstractGuiceAwareExecutableExtensionFactory {

	@Override
	protected Bundle getBundle() {
		return CDomainActivator.getDefault().getBundle();
	}

	@Override
	protected Injector getInjector() {
		// A new injector is built on every call. combine gives no module priority over another, so
		// conflicting bindings make injector creation fail.
		return Guice.createInjector(Modules.combine(
				new CResourceRuntimeModule(),
				new CResourceUIModule(CDomainActivator.getDefault()),
				new SharedStateModule()));
	}

}
