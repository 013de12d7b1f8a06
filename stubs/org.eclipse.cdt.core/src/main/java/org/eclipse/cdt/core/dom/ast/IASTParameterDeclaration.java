/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a parameter of a function declarator.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTParameterDeclaration extends IASTNode {

	IASTDeclSpecifier getDeclSpecifier();

	IASTDeclarator getDeclarator();
}
