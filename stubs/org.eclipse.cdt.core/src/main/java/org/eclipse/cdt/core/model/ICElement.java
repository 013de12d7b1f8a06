/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an element of the C model (project, source
 * folder, translation unit).
 */
package org.eclipse.cdt.core.model;

public interface ICElement {
}
