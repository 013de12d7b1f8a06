/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a name as written before `::` or after the
 * colon of a class.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface ICPPASTNameSpecifier extends IASTNode {

	char[] toCharArray();
}
