/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a declaration.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTDeclaration extends IASTNode {
}
