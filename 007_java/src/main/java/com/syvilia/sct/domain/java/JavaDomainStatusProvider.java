package com.syvilia.sct.domain.java;

import com.syvilia.sct.license.domain.AbstractDomainStatusProvider;

/**
 * Provide status information for the Java domain. The Java domain requires a
 * professional license.
 */
public class JavaDomainStatusProvider extends AbstractDomainStatusProvider {
	
	/**
	 * Overrides the base hook so the inherited status check requires the professional license for
	 * this domain.
	 */
	@Override
	/**
	 * License needed for this domain.
	 */
	protected String getRequiredLicense() {
		// Returned verbatim as the license key.
		return "com_syvilia_sct_professional";
	}

}
