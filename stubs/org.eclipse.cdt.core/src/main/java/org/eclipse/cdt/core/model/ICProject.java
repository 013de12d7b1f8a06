/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a C project: a workspace project with its
 * source folders.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICElement {

	IProject getProject();

	ISourceRoot[] getAllSourceRoots() throws CModelException;
}
