/*
 * Maps the license manager's state for a feature id and version onto a LicenseStatus. A disabled
 * feature gives DISABLED, a checked-out license gives TRIAL or VALID, and anything else, including
 * a LicenseException, gives NON_EXISTING with a message. Each feature id is acquired once per
 * service instance, and a shared map records the ids already acquired.
 */
package com.syvilia.sct.license.lmx;

import com.syvilia.licmgmt.IEclipseLicenseService;
import com.syvilia.licmgmt.ILicenseManager;
import com.syvilia.licmgmt.LicenseException;
import com.syvilia.sct.license.ILicenseService;
import com.syvilia.sct.license.LicenseStatus;
import com.syvilia.sct.license.LicenseStatus.Status;

import java.util.HashMap;
import java.util.Map;

public class LmxLicenseService implements ILicenseService {

	/**
	 * Keyed by feature id alone, so asking for another version of an already acquired feature does
	 * not acquire again.
	 */
	private Map<String, Boolean> acquireStatus = new HashMap<String, Boolean>();

	@Override
	public LicenseStatus getLicenseStatus(String licensedFeatureId, String licensedFeatureVersion) {
		try {
			ILicenseManager licenseManager = IEclipseLicenseService.INSTANCE.getLicenseManager(licensedFeatureId, licensedFeatureVersion);
			if (!licenseManager.isEnabled())
				return new LicenseStatus(Status.DISABLED);
			if(!isAcquired(licensedFeatureId)) {
				licenseManager.acquire();
				// Recorded only after acquire returns normally; if it throws, the catch skips this
				// line and the next call tries again.
				acquireStatus.put(licensedFeatureId, true);
			}
			if (licenseManager.isCheckedOut()) {
				if (licenseManager.isTrial())
					return new LicenseStatus(Status.TRIAL);
				return LicenseStatus.VALID;
			}
			return new LicenseStatus(Status.NON_EXISTING, licenseManager.getStatusMessage());

		} catch (LicenseException e) {
			return new LicenseStatus(Status.NON_EXISTING, e.getMessage());
		}
	}
	
	/**
	 * A feature id missing from the map counts as not acquired.
	 */
	protected boolean isAcquired(String licensedFeatureId) {
		return acquireStatus.getOrDefault(licensedFeatureId, false);
	}
}
