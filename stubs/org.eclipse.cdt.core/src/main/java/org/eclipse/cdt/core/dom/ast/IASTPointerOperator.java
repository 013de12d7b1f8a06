/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a pointer operator of a declarator (`*`,
 * in C++ also `&`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTPointerOperator extends IASTNode {
}
