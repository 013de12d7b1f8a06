/*
 * Contract that returns a license status for a given id and version.
 */
package com.syvilia.sct.license;

public interface ILicenseService {
	LicenseStatus getLicenseStatus(String pluginId, String version);
}
