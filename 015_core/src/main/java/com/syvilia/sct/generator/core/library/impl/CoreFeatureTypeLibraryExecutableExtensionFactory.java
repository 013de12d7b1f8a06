package com.syvilia.sct.generator.core.library.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates the feature type library provider a featureLibrary element names as
 * <code>factory="...ExecutableExtensionFactory:provider class"</code>, with its dependencies injected
 * (the type system of the parameter types). A generator bundle contributes its provider through a
 * subclass, whose class loader finds the provider class outside the host; in the host the class is
 * loaded from the contributing bundle.
 */
public class CoreFeatureTypeLibraryExecutableExtensionFactory implements IExecutableExtension, IExecutableExtensionFactory {

	public static final String PLUGIN_ID = "com.syvilia.sct.generator.core";

	protected IConfigurationElement config;
	protected String propertyName;
	protected String className;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		this.config = config;
		this.propertyName = propertyName;
		// The data is the part after the colon. If it is missing or blank, the factory fails at
		// initialization rather than at create.
		if (!(data instanceof String) || ((String) data).isBlank()) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "The factory " + getClass().getName()
					+ " needs the class to create as its data (factory:class)."));
		}
		// Surrounding spaces are trimmed before the class is loaded.
		this.className = ((String) data).trim();
	}

	@Override
	public Object create() throws CoreException {
		try {
			// Each call builds a new injector, so created objects share no singletons.
			Object result = getInjector().getInstance(loadClass());
			// A created extension is initialized with the same element and property, but with null
			// data.
			if (result instanceof IExecutableExtension) {
				((IExecutableExtension) result).setInitializationData(config, propertyName, null);
			}
			return result;
		} catch (CoreException e) {
			// CoreExceptions pass unchanged. Any other failure is wrapped with the class name.
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot create " + className + ": " + e.getMessage(), e));
		}
	}

	protected Class<?> loadClass() throws ClassNotFoundException {
		// Headless or without a configuration element, the class is loaded through this class's
		// loader. A generator's subclass therefore finds classes of its own bundle.
		if (config != null && Platform.isRunning()) {
			// The contributor's name is the bundle's symbolic name.
			Bundle bundle = Platform.getBundle(config.getContributor().getName());
			if (bundle != null) {
				return bundle.loadClass(className);
			}
		}
		return Class.forName(className, true, getClass().getClassLoader());
	}

	protected Injector getInjector() {
		return Guice.createInjector(getModule());
	}

	/**
	 * The bindings of the created objects: the generic type system.
	 */
	protected Module getModule() {
		return binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance());
	}
}
