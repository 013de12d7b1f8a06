package com.syvilia.sct.generator.genmodel;

import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.extensions.IDefaultFeatureValueProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * Outlet.targetFolder defaults to "src-gen"; Options.level must not be negative.
 */
public class TestValueProvider implements IDefaultFeatureValueProvider {

	/**
	 * Must equal the name TestLibraryProvider gives its library.
	 */
	static final String LIBRARY_NAME = "Test Library";
	/**
	 * Reported as the error message without formatting; SGenTest compares it as it is.
	 */
	static final String NEGATIVE_LEVEL = "The level must not be negative.";

	@Override
	public boolean isProviderFor(FeatureTypeLibrary library) {
		return LIBRARY_NAME.equals(library.getName());
	}

	@Override
	public void setDefaultValue(FeatureType featureType, FeatureParameterValue parameterValue, EObject context) {
		String name = parameterValue.getParameter().getName();
		if ("targetFolder".equals(name)) {
			// Only targetFolder has a default; asking for any other parameter throws.
			parameterValue.setValue("src-gen");
		} else {
			throw new IllegalArgumentException("Unsupported parameter '" + name + "'.");
		}
	}

	@Override
	public IStatus validateParameterValue(FeatureParameterValue parameterValue) {
		// The integer value is read only for level; 0 passes and -1 is an error.
		if ("level".equals(parameterValue.getParameter().getName()) && parameterValue.getIntegerValue() < 0) {
			return new Status(IStatus.ERROR, "com.syvilia.sct.model.sgen.test", NEGATIVE_LEVEL);
		}
		return Status.OK_STATUS;
	}
}
