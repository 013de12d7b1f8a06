/*
 * Declares name lookups for Eclipse CDT C AST nodes, each overloaded for name owners and for
 * declaration specifiers.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;

public interface ITypeNaming {

	public String _name(IASTNameOwner owner);

	public String _name(IASTDeclSpecifier owner);

	/**
	 * Gives the name as a CDT name node rather than as text.
	 */
	public IASTName _getASTName(IASTNameOwner declaration);

	public IASTName _getASTName(IASTDeclSpecifier declaration);

}
