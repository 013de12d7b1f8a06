/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the initializer of a declarator (`=
 * value`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTInitializer extends IASTNode {
}
