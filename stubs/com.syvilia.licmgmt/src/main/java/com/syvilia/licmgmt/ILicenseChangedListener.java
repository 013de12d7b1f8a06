/*
 * Stand-in for the licence-manager client, which Maven Central does not serve: a licence server that
 * always refuses.
 */
package com.syvilia.licmgmt;

public interface ILicenseChangedListener {

	void licenseChanged();
}
