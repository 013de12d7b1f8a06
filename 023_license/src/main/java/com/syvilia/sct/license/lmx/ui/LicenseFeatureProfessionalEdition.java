/*
 * Describes the professional feature to the license framework: its display names, info and FAQ
 * pages, and the feature id and minimal license version used to look up its license manager.
 */
package com.syvilia.sct.license.lmx.ui;

import com.syvilia.licmgmt.ui.AbstractLicenseFeature;

public class LicenseFeatureProfessionalEdition extends AbstractLicenseFeature {

	public String getProductName() {
		return "Statechart Studio";
	}

	public String getFeatureName() {
		return "Professional Features";
	}

	public String getFeatureUrl() {
		return "http://www.vendor.example/licences#professional-edition-single-license?source=product";
	}

	public String getFaqUrl() {
		return "https://www.vendor.example/en/state-machine/licenses#frequently-asked-questions";
	}

	/**
	 * The status link handler repeats this id and version, so a change here must be made there
	 * too.
	 */
	@Override
	public String getLicenseFeatureId() {
		return "com_syvilia_sct_professional";
	}

	@Override
	public String getMinimalRequiredLicenseVersion() {
		return "26.4";
	}

}
