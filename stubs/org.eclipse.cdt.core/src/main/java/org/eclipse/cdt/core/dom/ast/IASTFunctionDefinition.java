/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a function with its body (the body is
 * skipped).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTFunctionDefinition extends IASTDeclaration {

	IASTDeclSpecifier getDeclSpecifier();

	IASTFunctionDeclarator getDeclarator();
}
