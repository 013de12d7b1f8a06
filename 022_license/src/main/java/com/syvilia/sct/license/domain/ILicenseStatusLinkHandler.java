package com.syvilia.sct.license.domain;

/**
 * If a license check fails, a link is provided by the domain status. If a client is interested in changing the link
 * handler implementation for a domain, it can implement this interface and register it via the extension point with id
 * {@literal com.syvilia.sct.license.licenseStatusLinkHandler}.
 *
 */
public interface ILicenseStatusLinkHandler {

	/**
	 * Called with the required license id to choose which handler is used for a click.
	 */
	boolean isResponsibleFor(String licenseId);

	/**
	 * Runs when the status link is clicked.
	 */
	void handle();
}
