/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a namespace with its declarations.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;

public interface ICPPASTNamespaceDefinition extends IASTDeclaration, IASTNameOwner {

	/** Empty for an anonymous namespace. */
	IASTName getName();
}
