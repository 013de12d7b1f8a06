/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the C model of the workspace.
 */
package org.eclipse.cdt.core.model;

public interface ICModel extends ICElement {

	/** The C project over the workspace's project of the name. */
	ICProject getCProject(String name);
}
