/*
 * Stand-in for the licence-manager client, which Maven Central does not serve: a licence server that
 * always refuses. Every feature's manager is enabled, its acquire() fails, and nothing is ever checked
 * out or in trial.
 */
package com.syvilia.licmgmt;

public interface IEclipseLicenseService {

	IEclipseLicenseService INSTANCE = (featureId, version) -> new ILicenseManager() {

		private final String message = "No license server available for " + featureId + " " + version + ".";

		public boolean isEnabled() {
			return true;
		}

		public void acquire() throws LicenseException {
			throw new LicenseException(message);
		}

		public boolean isCheckedOut() {
			return false;
		}

		public boolean isTrial() {
			return false;
		}

		public String getStatusMessage() {
			return message;
		}
	};

	ILicenseManager getLicenseManager(String featureId, String version) throws LicenseException;
}
