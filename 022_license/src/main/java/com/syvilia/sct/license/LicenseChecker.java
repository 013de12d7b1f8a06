/*
 * Sends standard and professional license checks to one license service held in static fields, so
 * every instance sees the same service. Without a bound service, check returns an ERROR status
 * instead of calling out. bindService and unbindService keep that field current, and a higher
 * "service.ranking" wins.
 */
package com.syvilia.sct.license;

import java.util.Map;

public class LicenseChecker {

	private static final String MISSING_LICENSE_SERIVCE_MSG = "No license service available.";
	private static ILicenseService licenseService;
	/**
	 * Starts at the minimum so the first bound service wins, with a missing ranking counting as 0.
	 */
	private static Integer currentServiceRanking = Integer.MIN_VALUE;

	public LicenseStatus checkStandardLicense() {
		return check(LicenseConstants.LICENSE_ID_STANDARD);
	}

	public LicenseStatus checkProfessionalLicense() {
		return check(LicenseConstants.LICENSE_ID_PROFESSIONAL);
	}

	protected LicenseStatus check(String licensedFeatureId) {
		if (licenseService == null) {
			return new LicenseStatus(LicenseStatus.Status.ERROR, MISSING_LICENSE_SERIVCE_MSG);
		}
		return licenseService.getLicenseStatus(licensedFeatureId, LicenseConstants.LICENSE_VERSION);
	}

	public void bindService(ILicenseService service, Map<String, Object> properties) {
		Integer ranking = (Integer) properties.get("service.ranking");
		if (ranking == null) {
			ranking = 0;
		}
		// Strictly greater: with rank 0 bound, another rank 0 is ignored and rank 5 replaces it.
		if (ranking > currentServiceRanking) {
			currentServiceRanking = ranking;
			licenseService = service;
		}
	}

	public void unbindService(ILicenseService service) {
		// Only the active service clears the state, and no earlier service is restored, so checks
		// return ERROR until the next bind.
		if (licenseService == service) {
			licenseService = null;
			currentServiceRanking = Integer.MIN_VALUE;
		}
	}

}
