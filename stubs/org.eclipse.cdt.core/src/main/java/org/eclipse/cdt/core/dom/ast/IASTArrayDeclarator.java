/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a declarator with array modifiers
 * (`a[3][N]`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTArrayDeclarator extends IASTDeclarator {

	IASTArrayModifier[] getArrayModifiers();
}
