/*
 * Reads three optional settings from a generator entry's feature configurations. Inner function
 * visibility and the static operation callback flag come from GeneratorOptions, and checking of
 * unimplemented callbacks comes from API. The private lookups yield null when the feature is
 * missing. Each public getter falls back to a default whenever its lookup is null.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.syvilia.sct.model.sgen.FeatureConfiguration;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class QtGeneratorEntryExtension {

	private FeatureConfiguration getGeneratorOptionsFeature(final GeneratorEntry entry) {
		return entry.getFeatureConfiguration("GeneratorOptions");
	}

	private FeatureConfiguration getAPIFeature(final GeneratorEntry entry) {
		return entry.getFeatureConfiguration("API");
	}

	private FeatureParameterValue getVisibilityParameter(final GeneratorEntry entry) {
		final FeatureConfiguration feature = getGeneratorOptionsFeature(entry);
		FeatureParameterValue parameter = null;
		if (feature != null) {
			parameter = feature.getParameterValue("innerFunctionVisibility");
		}
		return parameter;
	}
	
	private FeatureParameterValue getCheckUnimplementedParamter(final GeneratorEntry entry) {
		final FeatureConfiguration feature = getAPIFeature(entry);
		FeatureParameterValue parameter = null;
		if (feature != null) {
			parameter = feature.getParameterValue("checkUnimplementedOCBs");
		}
		return parameter;
	}
	
	
	/**
	 * Returns the parameter's string value, or "private" when the innerFunctionVisibility lookup
	 * is null.
	 */
	public String getInnerClassVisibility(final GeneratorEntry entry) {
		FeatureParameterValue feature = getVisibilityParameter(entry);
		if(feature != null){
			return getVisibilityParameter(entry).getStringValue();
		}
		return "private";
	}
	
	private FeatureParameterValue getStaticOPCParameter(final GeneratorEntry entry) {
		final FeatureConfiguration feature = getGeneratorOptionsFeature(entry);
		FeatureParameterValue parameter = null;
		if (feature != null) {
			parameter = feature.getParameterValue("staticOperationCallback");
		}
		return parameter;
		
	}

	/**
	 * False unless a staticOperationCallback parameter is found, in which case its boolean value
	 * is returned.
	 */
	public boolean useStaticOPC(final GeneratorEntry entry) {
		FeatureParameterValue feature = getStaticOPCParameter(entry);
		if(feature != null){
			return getStaticOPCParameter(entry).getBooleanValue();
		}
		return false;
	}

	/**
	 * Follows the same pattern for checkUnimplementedOCBs in the API feature, defaulting to false.
	 */
	public boolean getCheckUnimplementedOCBs(final GeneratorEntry entry) {		
		FeatureParameterValue feature = getCheckUnimplementedParamter(entry);
		if(feature != null){
			return getCheckUnimplementedParamter(entry).getBooleanValue();
		}
		return false;
	}

}
