/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the factory through which the
 * platform makes the executable extensions of a bundle (plugin.xml: "Factory:ClassName") with a
 * Guice injector. Only the members the code calls.
 */
package org.eclipse.xtext.ui.guice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

import com.google.inject.Injector;

public abstract class AbstractGuiceAwareExecutableExtensionFactory
		implements IExecutableExtensionFactory, IExecutableExtension {

	protected String clazzName;

	protected IConfigurationElement config;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		if (data instanceof String) {
			clazzName = (String) data;
		}
		if (clazzName == null) {
			throw new IllegalArgumentException("Couldn't handle passed data : " + data);
		}
		this.config = config;
	}

	/**
	 * An instance of the named class of the bundle, made by the injector; initialized with the
	 * extension's data if it is an executable extension itself.
	 */
	@Override
	public Object create() throws CoreException {
		try {
			Class<?> clazz = getBundle().loadClass(clazzName);
			Object result = getInjector().getInstance(clazz);
			if (result instanceof IExecutableExtension) {
				((IExecutableExtension) result).setInitializationData(config, null, null);
			}
			return result;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, getBundle().getSymbolicName(), e.getMessage() + " ExtensionFactory: " + getClass().getName(), e));
		}
	}

	protected abstract Bundle getBundle();

	protected abstract Injector getInjector();
}
