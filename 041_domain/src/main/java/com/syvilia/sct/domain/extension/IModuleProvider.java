package com.syvilia.sct.domain.extension;

import com.google.inject.Module;

/**
 * Contributes a domain's Guice module for one feature (see the "module" element of the domain
 * extension point). The options are the ones passed to {@link IDomain#getModule(String, String...)}.
 */
public interface IModuleProvider {

	/**
	 * Called on every getModule of the domain, with the options in the order the caller passed
	 * them.
	 */
	Module getModule(String... options) throws IllegalArgumentException;
}
