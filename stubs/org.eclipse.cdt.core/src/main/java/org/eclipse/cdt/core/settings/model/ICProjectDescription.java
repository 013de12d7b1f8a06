/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the settings of a C project, one build
 * configuration, "Debug".
 */
package org.eclipse.cdt.core.settings.model;

public class ICProjectDescription {

	public static final String DEFAULT_CONFIGURATION = "Debug";

	private final ICConfigurationDescription[] configurations = { new ICConfigurationDescription(DEFAULT_CONFIGURATION) };

	public ICConfigurationDescription[] getConfigurations() {
		return configurations;
	}
}
