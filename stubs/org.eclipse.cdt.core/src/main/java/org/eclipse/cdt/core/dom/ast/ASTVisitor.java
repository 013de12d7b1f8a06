/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a visitor of the nodes of a parsed header;
 * here it visits the declarations, and the declarations of namespaces, linkage specifications and
 * composite types when a visit continues.
 */
package org.eclipse.cdt.core.dom.ast;

public abstract class ASTVisitor {

	public static final int PROCESS_SKIP = 1;

	public static final int PROCESS_ABORT = 2;

	public static final int PROCESS_CONTINUE = 3;

	public boolean shouldVisitDeclarations;

	/**
	 * @param visitNodes whether all kinds of nodes are visited (here: the declarations)
	 */
	public ASTVisitor(boolean visitNodes) {
		shouldVisitDeclarations = visitNodes;
	}

	public int visit(IASTDeclaration declaration) {
		return PROCESS_CONTINUE;
	}
}
