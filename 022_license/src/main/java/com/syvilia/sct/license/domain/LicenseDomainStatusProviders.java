/*
 * Two concrete providers that differ only in the license id they return: Standard needs the
 * standard license, Professional the professional one.
 */
package com.syvilia.sct.license.domain;

import com.syvilia.sct.license.LicenseConstants;

public class LicenseDomainStatusProviders {
	
	public static class Standard extends AbstractDomainStatusProvider {
		@Override
		protected String getRequiredLicense() {
			return LicenseConstants.LICENSE_ID_STANDARD;
		}
	}
	
	public static class Professional extends AbstractDomainStatusProvider {
		@Override
		protected String getRequiredLicense() {
			return LicenseConstants.LICENSE_ID_PROFESSIONAL;
		}
	}
}
