/*
 * Feature ids and the version string sent to the license service.
 */
package com.syvilia.sct.license;

public interface LicenseConstants {

	String LICENSE_VERSION = "26.4";
	String LICENSE_ID_PROFESSIONAL = "com_syvilia_sct_professional";
	String LICENSE_ID_STANDARD = "com_syvilia_sct_standard";
}
