/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a reference operator `&` or `&&` of a
 * declarator.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;

public interface ICPPASTReferenceOperator extends IASTPointerOperator {
}
