/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a type as a template argument: a
 * declaration specifier with an abstract declarator.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface ICPPASTTypeId extends IASTNode {

	IASTDeclSpecifier getDeclSpecifier();

	IASTDeclarator getAbstractDeclarator();
}
