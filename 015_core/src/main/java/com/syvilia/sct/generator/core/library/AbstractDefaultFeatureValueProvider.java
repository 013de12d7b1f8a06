package com.syvilia.sct.generator.core.library;

import com.syvilia.sct.model.sgen.extensions.IDefaultFeatureValueProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base of the default value providers of feature libraries: statuses for the value checks.
 */
public abstract class AbstractDefaultFeatureValueProvider implements IDefaultFeatureValueProvider {

	public static final String PLUGIN_ID = "com.syvilia.sct.generator.core";

	/**
	 * An error status with the message, reported on the checked value.
	 */
	protected IStatus error(String message) {
		// Severity ERROR, so the checked value fails validation. PLUGIN_ID names the status's
		// origin.
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
