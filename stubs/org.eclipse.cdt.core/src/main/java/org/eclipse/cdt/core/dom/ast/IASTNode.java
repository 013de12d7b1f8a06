/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a node of the syntax tree of a parsed
 * header.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTNode {

	IASTNode getParent();

	IASTFileLocation getFileLocation();

	/** Whether the visit goes on after this node. */
	boolean accept(ASTVisitor visitor);
}
