/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a label `public:`, `protected:` or
 * `private:` among the members of a class.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;

public interface ICPPASTVisibilityLabel extends IASTDeclaration {

	int v_public = 1;

	int v_protected = 2;

	int v_private = 3;

	int getVisibility();
}
