/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a struct or union (C++: class) with its
 * members.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTCompositeTypeSpecifier extends IASTDeclSpecifier, IASTNameOwner {

	int k_struct = 1;

	int k_union = 2;

	int getKey();

	/** Empty for an anonymous type. */
	IASTName getName();

	IASTDeclaration[] getMembers();
}
