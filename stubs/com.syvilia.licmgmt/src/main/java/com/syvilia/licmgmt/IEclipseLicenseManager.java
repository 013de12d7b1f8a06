/*
 * Stand-in for the licence-manager client, which Maven Central does not serve: a licence server that
 * always refuses.
 */
package com.syvilia.licmgmt;

/**
 * A feature's manager in the workbench, with the listeners told when its licence changes.
 */
public interface IEclipseLicenseManager extends ILicenseManager {

	void addListener(ILicenseChangedListener listener);

	void removeListener(ILicenseChangedListener listener);
}
