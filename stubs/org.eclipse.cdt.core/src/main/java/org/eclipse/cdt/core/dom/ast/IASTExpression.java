/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an expression (array sizes, enumerator
 * values).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTExpression extends IASTNode {
}
