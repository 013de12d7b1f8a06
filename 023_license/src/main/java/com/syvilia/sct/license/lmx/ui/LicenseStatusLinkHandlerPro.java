/*
 * Claims status links for the professional feature id and, when handled, opens the invalid-license
 * dialog for that feature's license manager.
 */
package com.syvilia.sct.license.lmx.ui;

import com.syvilia.licmgmt.IEclipseLicenseService;
import com.syvilia.licmgmt.LicenseException;
import com.syvilia.licmgmt.ui.IEclipseLicenseUIService;
import com.syvilia.sct.license.domain.ILicenseStatusLinkHandler;

public class LicenseStatusLinkHandlerPro implements ILicenseStatusLinkHandler {

	public boolean isResponsibleFor(String licenseId) {
		return "com_syvilia_sct_professional".equals(licenseId);
	}

	public void handle() {
		try {
			IEclipseLicenseUIService.INSTANCE.openHandleInvalidLicenseDialog(
					IEclipseLicenseService.INSTANCE.getLicenseManager("com_syvilia_sct_professional", "26.4"));
		} catch (LicenseException e1) {
			e1.printStackTrace();
		}
	}

}
