package com.syvilia.sct.fmi.generator.fmu.features;

import com.syvilia.sct.generator.core.library.AbstractDefaultFeatureValueProvider;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * Provides default values for FMU generator features.
 */
public class FMUFeatureValueProvider extends AbstractDefaultFeatureValueProvider {

	/**
	 * Returns true for "FMU Generator".
	 */
	@Override
	public boolean isProviderFor(FeatureTypeLibrary featureTypeLibrary) {
		// Matching is by library name only. A library with a null name is not matched.
		return IFMUFeatureConstants.LIBRARY_NAME.equals(featureTypeLibrary.getName());
	}

	/**
	 * Sets the default value of the "suppressLog" parameter to true.
	 */
	@Override
	public void setDefaultValue(FeatureType featureType, FeatureParameterValue parameterValue, EObject context) {
		// "suppressLog" is the only parameter with a default. Any other parameter of this library
		// throws instead of being left unset.
		String name = parameterValue.getParameter().getName();
		if (IFMUFeatureConstants.PARAMETER_FMU_SUPPRESS_LOG.equals(name))
			parameterValue.setValue(true);
		else
			throw new IllegalArgumentException("Unsupported parameter '" + name + "'.");

	}

	/**
	 * Returns the status ok.
	 */
	@Override
	public IStatus validateParameterValue(FeatureParameterValue parameter) {
		// No validation is done, so every parameter value is accepted.
		return Status.OK_STATUS;
	}

}
