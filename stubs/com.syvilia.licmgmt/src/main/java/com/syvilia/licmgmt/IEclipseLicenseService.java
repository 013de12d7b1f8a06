/*
 * Stand-in for the licence-manager client, which Maven Central does not serve: a licence server that
 * always refuses. Every feature's manager is enabled, its acquire() fails, and nothing is ever checked
 * out or in trial.
 */
package com.syvilia.licmgmt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IEclipseLicenseService {

	/**
	 * One manager for each feature and version, so that a listener is removed from the manager it was
	 * added to.
	 */
	IEclipseLicenseService INSTANCE = new IEclipseLicenseService() {

		private final Map<String, IEclipseLicenseManager> managers = new ConcurrentHashMap<>();

		public IEclipseLicenseManager getLicenseManager(String featureId, String version) {
			return managers.computeIfAbsent(featureId + " " + version, RefusedLicenseManager::new);
		}
	};

	IEclipseLicenseManager getLicenseManager(String featureId, String version) throws LicenseException;
}
