package com.syvilia.sct.domain.extension;

import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * A statechart domain: hands out Guice modules and injectors by feature id (e.g.
 * "com.syvilia.sct.resource", "com.syvilia.sct.generator") and options, and tells whether it may be
 * used.
 */
public interface IDomain {

	String getDomainID();

	String getName();

	String getDescription();

	/**
	 * The status of the domain's status provider; OK when the domain has none.
	 */
	DomainStatus getDomainStatus();

	/**
	 * Combines the modules of all providers contributed for the feature, each given the options.
	 * 
	 * @throws IllegalArgumentException if the domain contributes no module for the feature
	 */
	Module getModule(String feature, String... options) throws IllegalArgumentException;

	/**
	 * An injector of {@link #getModule(String, String...)}, created once per feature and set of
	 * options.
	 * 
	 * @throws IllegalArgumentException if the domain contributes no module for the feature
	 */
	Injector getInjector(String feature, String... options) throws IllegalArgumentException;

	/**
	 * A null or empty options array gives false; the option itself must not be null.
	 */
	static boolean isOptionDefined(String option, String... options) {
		if (options != null) {
			for (String o : options) {
				if (option.equals(o)) {
					return true;
				}
			}
		}
		return false;
	}
}
