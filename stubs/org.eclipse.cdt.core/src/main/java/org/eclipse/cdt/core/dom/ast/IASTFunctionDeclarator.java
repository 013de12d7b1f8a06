/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a declarator of a function.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTFunctionDeclarator extends IASTDeclarator {
}
