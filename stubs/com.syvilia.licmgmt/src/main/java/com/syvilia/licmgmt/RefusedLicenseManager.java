/*
 * Stand-in for the licence-manager client, which Maven Central does not serve: a licence server that
 * always refuses.
 */
package com.syvilia.licmgmt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A feature's manager: enabled, its acquire() fails, and nothing is ever checked out or in trial. Its
 * licence never changes, so its listeners are kept but never told.
 */
class RefusedLicenseManager implements IEclipseLicenseManager {

	private final String message;

	private final List<ILicenseChangedListener> listeners = new CopyOnWriteArrayList<>();

	RefusedLicenseManager(String feature) {
		message = "No license server available for " + feature + ".";
	}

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

	public void addListener(ILicenseChangedListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ILicenseChangedListener listener) {
		listeners.remove(listener);
	}
}
