/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a name with scopes, `ns::Outer::T`.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTName;

public interface ICPPASTQualifiedName extends IASTName {
}
