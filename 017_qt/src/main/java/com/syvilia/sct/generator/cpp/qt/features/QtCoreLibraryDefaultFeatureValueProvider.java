/*
 * Adjusts C++ feature defaults and validation for Qt. After the inherited default is set, a
 * parameter named smartPointers is forced to true, and validation rejects it when false. Any
 * non-OK result from the inherited validation is returned first, so the Qt rule applies only to
 * values the base accepts.
 */
package com.syvilia.sct.generator.cpp.qt.features;

import com.syvilia.sct.generator.cpp.features.CPPDefaultFeatureValueProvider;
import com.syvilia.sct.model.sgen.FeatureConfiguration;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * Default feature value provider for the Qt generator.
 * 
 * Enables and requires the 'smartPointers' parameter.
 * 
 */
public class QtCoreLibraryDefaultFeatureValueProvider extends CPPDefaultFeatureValueProvider {


	@Override
	public void setDefaultValue(FeatureType type, FeatureParameterValue value, EObject context) {
		// The base default is applied to every parameter, so smartPointers is the only value that
		// differs from the C++ defaults.
		super.setDefaultValue(type, value, context);
		//Override defaults
		if (value.getParameter().getName().equals("smartPointers"))
			value.setValue(true);
	}
	
	
	@Override
	public IStatus validateParameterValue(FeatureParameterValue parameterValue) {
		IStatus result = super.validateParameterValue(parameterValue);
		if (!Objects.equals(result, Status.OK_STATUS))
			return result;
		String paramName = parameterValue.getParameter().getName();
		if ("smartPointers".equals(paramName)){
			if(!parameterValue.getBooleanValue()) {
				return error("The Qt generator requires smart pointers");
			}
		}

		return Status.OK_STATUS;
	}
	
	// accepts every out event API configuration
	protected IStatus validateOutEventApi(FeatureConfiguration config) {
		return Status.OK_STATUS;
	}

}
