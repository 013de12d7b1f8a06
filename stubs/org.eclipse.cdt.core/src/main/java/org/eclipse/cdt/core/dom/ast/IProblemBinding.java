/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the binding of a name that refers to
 * nothing declared.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IProblemBinding extends IBinding {
}
