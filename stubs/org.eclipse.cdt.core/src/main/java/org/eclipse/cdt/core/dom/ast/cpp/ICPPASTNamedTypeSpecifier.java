/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a C++ specifier that names a type.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;

public interface ICPPASTNamedTypeSpecifier extends IASTNamedTypeSpecifier {
}
