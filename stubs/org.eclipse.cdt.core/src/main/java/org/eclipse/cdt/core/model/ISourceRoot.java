/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a source folder of a C project.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

public interface ISourceRoot extends ICElement {

	IResource getResource();
}
