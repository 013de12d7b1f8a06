/*
 * Turns a license check into a DomainStatus for the domain framework. A subclass only names the
 * license id it needs. checkLicense asks a new LicenseChecker for that license, and
 * createDomainStatus maps the result to a severity and a message. For an expired or missing
 * license the status carries a link, and its handler is found in the extension registry each time
 * the link is clicked.
 */
package com.syvilia.sct.license.domain;

import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.domain.extension.DomainStatus.ILinkHandler;
import com.syvilia.sct.domain.extension.DomainStatus.Severity;
import com.syvilia.sct.domain.extension.IDomainStatusProvider;
import com.syvilia.sct.license.LicenseChecker;
import com.syvilia.sct.license.LicenseConstants;
import com.syvilia.sct.license.LicenseStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public abstract class AbstractDomainStatusProvider implements IDomainStatusProvider {

	private static final String NO_LICENSE_MSG = "No valid license found! Click <a>here</a> for more information.";
	private static final String NO_LICENSE_SMSG = "No valid license found!";
	private static final String DISABLED_LICENSE_MSG = "License check is disabled! Please enable it on the 'itemis CREATE Licenses' preference page.";

	private static final String LINK_HANDLER_EXT_POINT_ID = "com.syvilia.sct.license.licenseStatusLinkHandler";
	private static final String LINK_HANDLER_EXT_POINT_HANDLER = "handler";

	protected abstract String getRequiredLicense();

	/**
	 * Any id other than the professional constant, null included, falls back to the standard
	 * check.
	 */
	protected LicenseStatus checkLicense() {
		if (LicenseConstants.LICENSE_ID_PROFESSIONAL.equals(getRequiredLicense())) {
			return new LicenseChecker().checkProfessionalLicense();
		} else {
			return new LicenseChecker().checkStandardLicense();
		}
	}

	@Override
	public DomainStatus getDomainStatus() {
		return createDomainStatus(checkLicense());
	}

	/**
	 * VALID, TRIAL and any status not listed give OK with the status's own message, which is null
	 * for the message-less constructor. ERROR passes on the checker's text, such as the message
	 * for a missing service.
	 */
	protected DomainStatus createDomainStatus(LicenseStatus licenseStatus) {
		switch (licenseStatus.getStatus()) {
		case EXPIRED:
		case NON_EXISTING:
			return new DomainStatus(Severity.ERROR, NO_LICENSE_MSG, NO_LICENSE_SMSG,
					getLinkHandler(getRequiredLicense()));
		case ERROR:
			return new DomainStatus(Severity.ERROR, licenseStatus.getMessage());
		case DISABLED:
			return new DomainStatus(Severity.ERROR, DISABLED_LICENSE_MSG);
		default:
			return new DomainStatus(Severity.OK, licenseStatus.getMessage());
		}
	}

	/**
	 * The handler is looked up when the link is clicked, not when the status is built. If no
	 * handler claims the id, the click does nothing.
	 */
	protected ILinkHandler getLinkHandler(String licenseId) {
		return new DomainStatus.ILinkHandler() {

			public void handleLink() {
				Optional<ILicenseStatusLinkHandler> handler = getLicenseStatusLinkHandler(licenseId);
				if (handler.isPresent()) {
					handler.get().handle();
				}
			}
		};
	}

	/**
	 * Every contribution is instantiated on each call before filtering, and one that fails to
	 * instantiate is printed and skipped. The result is the first handler, in registry order, that
	 * claims the id, or empty.
	 */
	protected Optional<ILicenseStatusLinkHandler> getLicenseStatusLinkHandler(String licenseId) {
		List<ILicenseStatusLinkHandler> handlers = new ArrayList<>();
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(LINK_HANDLER_EXT_POINT_ID);
		for (IConfigurationElement element : configurationElements) {
			try {
				ILicenseStatusLinkHandler handler = (ILicenseStatusLinkHandler) element
						.createExecutableExtension(LINK_HANDLER_EXT_POINT_HANDLER);
				handlers.add(handler);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return handlers.stream().filter(h -> h.isResponsibleFor(licenseId)).findFirst();
	}
	
}
