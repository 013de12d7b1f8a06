/*
 * Stand-in for Eclipse CDT's managed build, which Maven Central does not serve: the build information
 * of a project, its default build configuration.
 */
package org.eclipse.cdt.managedbuilder.core;

public class IManagedBuildInfo {

	private IConfiguration defaultConfiguration;

	public IManagedBuildInfo(IConfiguration defaultConfiguration) {
		this.defaultConfiguration = defaultConfiguration;
	}

	public IConfiguration getDefaultConfiguration() {
		return defaultConfiguration;
	}

	public boolean setDefaultConfiguration(IConfiguration configuration) {
		defaultConfiguration = configuration;
		return true;
	}
}
