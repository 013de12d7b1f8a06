/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a C++ struct, union or class with its base
 * classes.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;

public interface ICPPASTCompositeTypeSpecifier extends IASTCompositeTypeSpecifier {

	int k_class = 3;

	/** A base class as written after the colon. */
	interface ICPPASTBaseSpecifier extends IASTNameOwner {

		IASTName getName();

		ICPPASTNameSpecifier getNameSpecifier();
	}

	ICPPASTBaseSpecifier[] getBaseSpecifiers();
}
