package com.syvilia.sct.model.sgen.extensions;

import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;

/**
 * The default values and the value checks of the parameters of feature type libraries (the
 * "defaultProvider" of an element of {@value LibraryRegistry#EXTENSION_POINT_ID}).
 */
public interface IDefaultFeatureValueProvider {

	/**
	 * Whether this provider handles the parameters of the library's feature types.
	 */
	boolean isProviderFor(FeatureTypeLibrary library);

	/**
	 * Sets the default value of the parameter of the value, if it has one; else leaves the value without
	 * expression or throws {@link IllegalArgumentException}.
	 * 
	 * @param context
	 *            the element the value is for (the element of the generator entry)
	 */
	void setDefaultValue(FeatureType featureType, FeatureParameterValue parameterValue, EObject context);

	/**
	 * Checks a value that is of its parameter's type: an error or warning status is reported on it.
	 */
	IStatus validateParameterValue(FeatureParameterValue parameterValue);
}
