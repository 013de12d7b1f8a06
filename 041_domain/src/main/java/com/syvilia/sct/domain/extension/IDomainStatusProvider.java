package com.syvilia.sct.domain.extension;

/**
 * Tells whether a domain may be used, e.g. whether its license is valid.
 */
public interface IDomainStatusProvider {

	/**
	 * Called on every status request of its domain, and a new provider instance is made each time.
	 */
	DomainStatus getDomainStatus();
}
