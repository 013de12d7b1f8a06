/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: one dimension of an array declarator.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTArrayModifier extends IASTNode {

	/** Null for `[]`. */
	IASTExpression getConstantExpression();
}
