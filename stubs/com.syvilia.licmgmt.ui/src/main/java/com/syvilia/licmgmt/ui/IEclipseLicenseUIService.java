/*
 * Stand-in for the licence manager's UI, which Maven Central does not serve, beside the licence-manager
 * client's stand-in (a licence server that always refuses): its dialog only tells why there is no
 * licence and grants none.
 */
package com.syvilia.licmgmt.ui;

import com.syvilia.licmgmt.IEclipseLicenseManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public interface IEclipseLicenseUIService {

	/**
	 * On the display thread: an error dialog with the manager's status message, which names its
	 * feature and version.
	 */
	IEclipseLicenseUIService INSTANCE = manager -> MessageDialog.openError(Display.getCurrent().getActiveShell(),
			"Invalid License", manager.getStatusMessage());

	void openHandleInvalidLicenseDialog(IEclipseLicenseManager manager);
}
