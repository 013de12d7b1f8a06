package com.syvilia.sct.license;

/**
 * Wraps a status with an optional message; the message stays null when only a status is given.
 */
public class LicenseStatus {

	public enum Status {
		VALID, TRIAL, EXPIRED, NON_EXISTING, ERROR, DISABLED
	}

	/**
	 * Shared instance, so callers must not rely on identity for other statuses.
	 */
	public static final LicenseStatus VALID = new LicenseStatus(LicenseStatus.Status.VALID);

	private Status status;
	private String message;

	public LicenseStatus(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public LicenseStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return true if the status is valid or trial, false otherwise
	 */
	public boolean isValidOrTrial() {
		// EXPIRED, NON_EXISTING, ERROR and DISABLED all count as not usable here.
		return isValid() || isTrial();
	}

	/**
	 * @return true if the status is valid, false otherwise
	 */
	public boolean isValid() {
		if(getStatus() == Status.VALID) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if the status is trial, false otherwise
	 */
	public boolean isTrial() {
		if(getStatus() == Status.TRIAL) {
			return true;
		}
		return false;
	}
}
