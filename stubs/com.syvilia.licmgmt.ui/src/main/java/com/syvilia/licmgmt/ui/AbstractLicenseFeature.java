/*
 * Stand-in for the licence manager's UI, which Maven Central does not serve: a licensed feature as the
 * workbench names it. Only the members the code calls.
 */
package com.syvilia.licmgmt.ui;

public abstract class AbstractLicenseFeature {

	/**
	 * The feature's id at the licence server.
	 */
	public abstract String getLicenseFeatureId();

	public abstract String getMinimalRequiredLicenseVersion();
}
