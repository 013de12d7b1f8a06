/*
 * Stand-in for the licence-manager client, which Maven Central does not serve: a licence server that
 * always refuses.
 */
package com.syvilia.licmgmt;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}
