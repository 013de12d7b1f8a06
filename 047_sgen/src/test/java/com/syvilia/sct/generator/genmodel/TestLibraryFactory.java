package com.syvilia.sct.generator.genmodel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An executable extension factory as a generator bundle contributes its library provider with
 * (factory:provider class).
 */
public class TestLibraryFactory implements IExecutableExtension, IExecutableExtensionFactory {

	private String className;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// The data is the text after the colon of the class attribute, the provider's class name.
		className = (String) data;
	}

	@Override
	public Object create() throws CoreException {
		try {
			// The named class needs a no-argument constructor accessible from here; any reflective
			// failure becomes a CoreException.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.syvilia.sct.model.sgen.test", "Cannot create " + className, e));
		}
	}
}
