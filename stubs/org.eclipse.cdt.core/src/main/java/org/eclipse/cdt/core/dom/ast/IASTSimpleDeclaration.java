/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a declaration of a declaration specifier
 * with declarators, e.g. `typedef struct S *P, Q;`.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTSimpleDeclaration extends IASTDeclaration {

	IASTDeclSpecifier getDeclSpecifier();

	IASTDeclarator[] getDeclarators();
}
