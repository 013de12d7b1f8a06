/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the settings of a build configuration.
 */
package org.eclipse.cdt.core.settings.model;

public class ICConfigurationDescription {

	private final String name;

	private final ICFolderDescription rootFolderDescription = new ICFolderDescription();

	public ICConfigurationDescription(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ICFolderDescription getRootFolderDescription() {
		return rootFolderDescription;
	}
}
